/*
 * Runs the unpin worker's job, asking the server to unpin the network named in the worker's input
 * with a POST carrying an empty JSON object. The HTTP outcome is mapped to a WorkManager Result.
 * create makes a new instance for the same worker, and invoke runs that instance straight away.
 */
package app;

import android.content.Context;

import androidx.work.ListenableWorker.Result;

import app.notify.NotificationHelper;
import app.net.HttpResult;

import com.ajdnikov.anzilock.UnpinWorker;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import org.json.JSONObject;

import r1.h_2;

public final class UnpinSuspend extends SuspendLambda implements Function2<Object, Object, Object> {
    public final UnpinWorker worker;

    public UnpinSuspend(UnpinWorker worker, Continuation completion) {
        super(2, completion);
        this.worker = worker;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((UnpinSuspend) create(obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new UnpinSuspend(worker, completion);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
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
        // The input value goes into the path unchanged; for example, "abc" gives
        // /api/app/pins/abc/unpin.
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
