package app;

import H.v_2;
import H.w_2;
import H.x_2;
import H.y_2;

import android.content.Context;

import api.ApiResponse;

import com.ajdnikov.anzilock.PushTokenWorker;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import q1.p_2;

import r1.h_2;

import z1.s_2;

public final class PushTokenSyncSuspend extends k1.f_2 implements p_2 {
    public final PushTokenWorker worker;
    public Object result;

    public PushTokenSyncSuspend(PushTokenWorker worker, i1.d_2 completion) {
        super(2, completion);
        this.worker = worker;
    }

    @Override
    public final Object h(Object obj, Object obj2) {
        s_2 scope = (s_2) obj;
        return ((PushTokenSyncSuspend) k((i1.d_2) obj2, scope)).m(f1.i_2.a);
    }

    @Override
    public final i1.d_2 k(i1.d_2 completion, Object value) {
        PushTokenSyncSuspend copy = new PushTokenSyncSuspend(worker, completion);
        copy.result = value;
        return copy;
    }

    @Override
    public final Object m(Object obj) {
        Object token;
        y_2 outcome;
        t0.a_2.q(obj);
        s_2 scope = (s_2) this.result;
        Context context = this.worker.a;
        h_2.d(context, "getApplicationContext(...)");
        NotificationHelper notificationHelper = NotificationHelper.INSTANCE;
        // Without a device or registered devices, x_2 is returned and the server is never
        // contacted.
        if (NotificationHelper.getDevice(context) == null || !NotificationHelper.hasRegisteredDevices(context)) {
            return new x_2();
        }
        // A stored "token" value skips the Firebase request entirely.
        String string = this.worker.b.b.b("token");
        if (string == null) {
            try {
                G.h_2 holder = FirebaseMessaging.k;
                FirebaseMessaging instance = null;
                synchronized (FirebaseMessaging.class) {
                    instance = FirebaseMessaging.getInstance(F0.g_2.b());
                }
                instance.getClass();
                D0.h_2 taskSource = new D0.h_2();
                instance.f.execute(new I.e_2(8, instance, taskSource));
                D0.p_2 task = taskSource.a;
                TimeUnit unit = TimeUnit.SECONDS;
                token = (String) F0.b_2.e(task, 30L);
            } catch (Throwable th) {
                token = t0.a_2.d(th);
            }
            if (token instanceof f1.e_2) {
                token = null;
            }
            string = (String) token;
            if (string == null) {
                return new w_2();
            }
        }
        NotificationHelper notificationHelper2 = NotificationHelper.INSTANCE;
        ApiResponse http;
        try {
            // The body is {"token": string}; a JSONException from put() is rethrown unchanged.
            http = NotificationHelper.sendRequest(context, "PUT", "/api/app/push", new JSONObject().put("token", string));
        } catch (JSONException e) {
            throw rethrow(e);
        }
        // No response gives w_2; 200 or 401 gives x_2; any code of 500 or more gives w_2; every
        // other code, such as 404, gives v_2.
        if (http == null) {
            outcome = new w_2();
        } else {
            int code = http.code;
            outcome = code == 200 || code == 401 ? new x_2() : code >= 500 ? new w_2() : new v_2();
        }
        return outcome;
    }

    // Lets a checked exception pass through unchanged.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
