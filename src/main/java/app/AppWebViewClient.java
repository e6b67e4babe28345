/*
 * Keeps the WebView's navigation and the activity's views in step. Main-frame links are sorted by
 * scheme and host: some load in the WebView, some go to other apps, the rest are dropped. A page
 * start hides the offline view. A page finish stops the pull-to-refresh spinner and, on the app's
 * host, injects a bridge script and refreshes app state. A main-frame load error stops the spinner
 * and shows the offline view. The activity's refresh and offline fields must be set before these
 * callbacks run, or they end in an exception.
 */
package app;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ajdnikov.anzilock.MainActivity;

import r1.h_2;

public final class AppWebViewClient extends WebViewClient {
    public final MainActivity activity;

    public AppWebViewClient(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * The app's own host and Discord stay inside the WebView; other web, mail and phone links are
     * handed to other apps, and any other scheme is dropped.
     */
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        h_2.e(view, "view");
        h_2.e(request, "request");
        // Subframe navigations such as iframes are never intercepted; returning false lets WebView
        // load them.
        if (request.isForMainFrame()) {
            Uri url = request.getUrl();
            String scheme = url.getScheme();
            if (scheme != null) {
                // Each hash test is followed by an equals check on a scheme name, so a different
                // scheme with a matching hash still reaches return true and is dropped.
                int hashCode = scheme.hashCode();
                Context context = this.activity;
                if (hashCode != 3213448) {
                    if (hashCode != 99617003) {
                        if (hashCode != 114715) {
                            if (hashCode != -1081572750 || !scheme.equals("mailto")) {
                                // Any scheme other than http, https, tel and mailto ends here:
                                // true cancels the load and nothing else happens.
                                return true;
                            }
                        } else if (!scheme.equals("tel")) {
                            return true;
                        }
                        int requestCode = MainActivity.initGuard;
                        try {
                            // tel and mailto go to whichever app handles ACTION_VIEW. If none
                            // exists the exception is swallowed, and true still keeps the WebView
                            // from loading the link.
                            context.startActivity(new Intent("android.intent.action.VIEW", url));
                        } catch (ActivityNotFoundException unused) {
                        }
                        return true;
                    }
                    if (!scheme.equals("https")) {
                        return true;
                    }
                } else if (!scheme.equals("http")) {
                    return true;
                }
                int requestCode = MainActivity.initGuard;
                String host = url.getHost();
                // A host must match exactly or end with the dotted suffix. For example,
                // "cdn.discordapp.com" stays inside, while "notdiscord.com" matches neither test
                // and is sent out. A null host is also sent out.
                if (host != null && (host.equals("portal.example") || host.equals("discord.com") || host.endsWith(".discord.com") || host.equals("discordapp.com") || host.endsWith(".discordapp.com"))) {
                    return false;
                }
                try {
                    context.startActivity(new Intent("android.intent.action.VIEW", url));
                } catch (ActivityNotFoundException unused2) {
                }
            }
            // Reached for external http(s) links and for a null scheme; in both cases the WebView
            // load is cancelled.
            return true;
        }
        return false;
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        h_2.e(view, "view");
        View offline = this.activity.offline;
        if (offline == null) {
            h_2.h("offline");
            throw null;
        }
        // A new load hides the offline view; onReceivedError shows it again if this load fails.
        offline.setVisibility(8);
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        h_2.e(view, "view");
        MainActivity activity = this.activity;
        SwipeRefreshLayout swipeRefreshLayout = activity.refresh;
        if (swipeRefreshLayout == null) {
            h_2.h("refresh");
            throw null;
        }
        swipeRefreshLayout.setRefreshing(false);
        // A null url is parsed as the empty string, whose null host does not match, so injection
        // is skipped.
        if (h_2.a(Uri.parse(url != null ? url : "").getHost(), "portal.example")) {
            int requestCode = MainActivity.initGuard;
            // The script runs once per page. It skips when window.__anziApp is set or the page has
            // no AnziApp object. It sends JSON {t, v} messages through AnziApp.postMessage: 'copy'
            // replaces clipboard writes, 'bg' sends the body background color now and whenever the
            // class, style or data-theme attribute changes, and 'scroll' reports on each touch
            // whether the touched element or an ancestor is scrolled or is a dialog.
            view.evaluateJavascript("(function () {\n  if (window.__anziApp || !window.AnziApp) return;\n  window.__anziApp = true;\n  function post(t, v) { AnziApp.postMessage(JSON.stringify({ t: t, v: v })); }\n  if (navigator.clipboard) {\n    navigator.clipboard.writeText = function (s) { post('copy', String(s)); return Promise.resolve(); };\n  }\n  function bg() { post('bg', getComputedStyle(document.body).backgroundColor); }\n  new MutationObserver(bg).observe(document.documentElement, { attributes: true, attributeFilter: ['class', 'style', 'data-theme'] });\n  bg();\n  document.addEventListener('touchstart', function (e) {\n    var inner = false;\n    for (var el = e.target; el && el !== document.body && el !== document.documentElement; el = el.parentElement) {\n      if (el.scrollTop > 0 || el.getAttribute('role') === 'dialog') { inner = true; break; }\n    }\n    post('scroll', inner);\n  }, { passive: true, capture: true });\n})();", null);
            activity.refreshAppState();
        }
    }

    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        h_2.e(view, "view");
        h_2.e(request, "request");
        h_2.e(error, "error");
        // Failed subresources such as images leave the page as it is; only a main-frame failure
        // shows the offline view.
        if (!request.isForMainFrame()) {
            return;
        }
        MainActivity activity = this.activity;
        SwipeRefreshLayout swipeRefreshLayout = activity.refresh;
        if (swipeRefreshLayout == null) {
            h_2.h("refresh");
            throw null;
        }
        swipeRefreshLayout.setRefreshing(false);
        View offline = activity.offline;
        if (offline == null) {
            h_2.h("offline");
            throw null;
        }
        offline.setVisibility(0);
    }
}
