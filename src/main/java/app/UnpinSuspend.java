package app;

import android.content.Context;

import androidx.work.ListenableWorker.Result;

import app.notify.NotificationHelper;
import app.net.HttpResult;

import com.ajdnikov.anzilock.UnpinWorker;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.json.JSONObject;

import q1.p_2;

import r1.h_2;

import kotlinx.coroutines.CoroutineScope;

public final class UnpinSuspend extends k1.f_2 implements p_2 {
    public final UnpinWorker worker;

    public UnpinSuspend(UnpinWorker worker, Continuation completion) {
        super(2, completion);
        this.worker = worker;
    }

    @Override
    public final Object h(Object obj, Object obj2) {
        CoroutineScope scope = (CoroutineScope) obj;
        return ((UnpinSuspend) k((Continuation) obj2, scope)).m(Unit.INSTANCE);
    }

    @Override
    public final Continuation k(Continuation completion, Object value) {
        return new UnpinSuspend(worker, completion);
    }

    @Override
    public final Object m(Object obj) {
        Result outcome;
        ResultKt.throwOnFailure(obj);
        UnpinWorker unpinWorker = this.worker;
        // With no "network" value no request is made and Success is returned.
        String string = unpinWorker.getInputData().getString("network");
        if (string == null) {
            return new Result.Success();
        }
        NotificationHelper notificationHelper = NotificationHelper.INSTANCE;
        Context context = unpinWorker.getApplicationContext();
        h_2.d(context, "getApplicationContext(...)");
        // The value goes straight into the path, e.g. abc gives /api/app/pins/abc/unpin; the body
        // is an empty JSON object.
        HttpResult http = NotificationHelper.sendRequest(context, "POST", "/api/app/pins/" + string + "/unpin", new JSONObject());
        // No response or a code of 500 or more gives Retry; every other code, including 4xx, gives
        // Success.
        if (http == null || http.code >= 500) {
            outcome = new Result.Retry();
        } else {
            outcome = new Result.Success();
        }
        return outcome;
    }
}
