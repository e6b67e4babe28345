/*
 * Serves an HTTP API on a loopback port for one bearer token, logging each request's method and
 * URI before any check. While outage holds a nonzero code, every reply uses that code and body,
 * ahead of the token check; otherwise a wrong token gets 401, notifications are filtered by an
 * after= id cursor, pins are listed or unpinned by network, and a PUT stores the push token. Parse
 * errors give 400.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the app's backend (https://backend.example, which can't be had here): an HTTP
 * server on 127.0.0.1 and a free port, keeping notifications, pins and the push token for one
 * device whose bearer token it checks (401 otherwise). Point the app at it with the system
 * property "anzilock.backend" = {@link #url()}.
 */
public final class Backend {
    public final String token;
    public final List<JSONObject> notifications = new CopyOnWriteArrayList<>();
    public final Map<String, JSONObject> pins = new ConcurrentHashMap<>();
    /** Every request as "METHOD /path?query", in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public volatile String pushToken;
    private volatile int outageCode;
    private volatile String outageBody;
    private final HttpServer server;

    public Backend(String token) throws IOException {
        this.token = token;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** From now on every request is answered with this code and body, as by a failing server or proxy. */
    public void outage(int code, String body) {
        outageBody = body;
        outageCode = code;
    }

    public JSONObject addNotification(String title, String body, String url, boolean staff) throws Exception {
        JSONObject n = new JSONObject().put("id", notifications.size() + 1).put("title", title).put("body", body)
                .put("url", url).put("staff", staff).put("createdAt", Instant.now().toString());
        notifications.add(n);
        return n;
    }

    public void addPin(String network, String title, String body) throws Exception {
        pins.put(network, new JSONObject().put("network", network).put("title", title).put("body", body));
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath(), query = ex.getRequestURI().getQuery();
        requests.add(method + " " + ex.getRequestURI());
        String in = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (outageCode != 0) {
                send(ex, outageCode, outageBody);
            } else if (!("Bearer " + token).equals(ex.getRequestHeaders().getFirst("Authorization"))) {
                send(ex, 401, "{\"error\":\"unauthorized\"}");
            } else if (method.equals("GET") && path.equals("/api/app/notifications")) {
                long after = query != null && query.startsWith("after=") ? Long.parseLong(query.substring(6)) : -1;
                JSONArray list = new JSONArray();
                for (JSONObject n : notifications) if (n.getLong("id") > after) list.put(n);
                send(ex, 200, new JSONObject().put("notifications", list).put("cursor", Math.max(after, notifications.size())).toString());
            } else if (method.equals("GET") && path.equals("/api/app/pinned")) {
                send(ex, 200, new JSONObject().put("pins", new JSONArray(pins.values())).toString());
            } else if (method.equals("PUT") && path.equals("/api/app/push")) {
                pushToken = new JSONObject(in).getString("token");
                send(ex, 200, "{}");
            } else if (method.equals("POST") && path.matches("/api/app/pins/[^/]+/unpin")) {
                send(ex, pins.remove(path.split("/")[4]) != null ? 200 : 404, "{}");
            } else {
                send(ex, 404, "{\"error\":\"not found\"}");
            }
        } catch (Exception e) {
            send(ex, 400, "{\"error\":\"bad request\"}");
        }
    }

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
