package app;

import H.w_2;
import H.x_2;
import H.y_2;

import android.content.Context;

import api.ApiResponse;

import com.ajdnikov.anzilock.UnpinWorker;

import org.json.JSONObject;

import q1.p_2;

import r1.h_2;

import z1.s_2;

public final class UnpinSuspend extends k1.f_2 implements p_2 {
    public final UnpinWorker worker;

    public UnpinSuspend(UnpinWorker worker, i1.d_2 completion) {
        super(2, completion);
        this.worker = worker;
    }

    @Override
    public final Object h(Object obj, Object obj2) {
        s_2 scope = (s_2) obj;
        return ((UnpinSuspend) k((i1.d_2) obj2, scope)).m(f1.i_2.a);
    }

    @Override
    public final i1.d_2 k(i1.d_2 completion, Object value) {
        return new UnpinSuspend(worker, completion);
    }

    @Override
    public final Object m(Object obj) {
        y_2 outcome;
        t0.a_2.q(obj);
        UnpinWorker unpinWorker = this.worker;
        // With no "network" value no request is made and x_2 is returned.
        String string = unpinWorker.b.b.b("network");
        if (string == null) {
            return new x_2();
        }
        NotificationHelper notificationHelper = NotificationHelper.INSTANCE;
        Context context = unpinWorker.a;
        h_2.d(context, "getApplicationContext(...)");
        // The value goes straight into the path, e.g. abc gives /api/app/pins/abc/unpin; the body
        // is an empty JSON object.
        ApiResponse http = NotificationHelper.sendRequest(context, "POST", "/api/app/pins/" + string + "/unpin", new JSONObject());
        // No response or a code of 500 or more gives w_2; every other code, including 4xx, gives
        // x_2.
        if (http == null || http.code >= 500) {
            outcome = new w_2();
        } else {
            outcome = new x_2();
        }
        return outcome;
    }
}
