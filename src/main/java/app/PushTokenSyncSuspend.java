/*
 * Runs the push token worker's job, sending the messaging token to the server with PUT
 * /api/app/push and mapping the outcome to a WorkManager Result. The token comes from the worker's
 * "token" input; otherwise it is fetched from FirebaseMessaging, waiting at most 30 seconds.
 * create builds a new instance bound to the same worker, and invoke runs that instance at once.
 */
package app;

import android.content.Context;

import androidx.work.ListenableWorker.Result;

import app.notify.NotificationHelper;
import app.net.HttpResult;

import com.ajdnikov.anzilock.PushTokenWorker;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.concurrent.TimeUnit;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import org.json.JSONException;
import org.json.JSONObject;

import r1.h_2;

public final class PushTokenSyncSuspend extends SuspendLambda implements Function2<Object, Object, Object> {
    public final PushTokenWorker worker;
    public Object result;

    public PushTokenSyncSuspend(PushTokenWorker worker, Continuation completion) {
        super(2, completion);
        this.worker = worker;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((PushTokenSyncSuspend) create(obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        PushTokenSyncSuspend copy = new PushTokenSyncSuspend(worker, completion);
        copy.result = value;
        return copy;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Object token;
        Result outcome;
        ResultKt.throwOnFailure(obj);
        Context context = this.worker.getApplicationContext();
        h_2.d(context, "getApplicationContext(...)");
        NotificationHelper notificationHelper = NotificationHelper.INSTANCE;
        // Without a device or registered devices, Success is returned and the server is never
        // contacted.
        if (NotificationHelper.deviceId(context) == null || !NotificationHelper.hasRegisteredDevices(context)) {
            return new Result.Success();
        }
        String string = this.worker.getInputData().getString("token");
        if (string == null) {
            try {
                FirebaseMessaging instance = null;
                // getInstance is called while holding the lock on the FirebaseMessaging class.
                synchronized (FirebaseMessaging.class) {
                    instance = FirebaseMessaging.getInstance();
                }
                instance.getClass();
                Task<String> task = instance.getToken();
                TimeUnit unit = TimeUnit.SECONDS;
                // Tasks.await blocks the worker thread. A timeout, task failure or interruption
                // throws, is caught and becomes a null token below.
                token = Tasks.await(task, 30L, unit);
            } catch (Throwable th) {
                token = ResultKt.createFailure(th);
            }
            if (token instanceof kotlin.Result.Failure) {
                token = null;
            }
            string = (String) token;
            if (string == null) {
                // Retry lets WorkManager run the worker again later, when a token may be
                // available.
                return new Result.Retry();
            }
        }
        NotificationHelper notificationHelper2 = NotificationHelper.INSTANCE;
        HttpResult http;
        try {
            // JSONObject.put declares the checked JSONException; rethrow passes it on unchanged,
            // without wrapping it.
            http = NotificationHelper.sendRequest(context, "PUT", "/api/app/push", new JSONObject().put("token", string));
        } catch (JSONException e) {
            throw rethrow(e);
        }
        // No response gives Retry; 200 or 401 gives Success; any code of 500 or more gives Retry; every
        // other code, such as 404, gives Failure.
        if (http == null) {
            outcome = new Result.Retry();
        } else {
            int code = http.code;
            // Counting 401 as Success ends the work, so a rejected device does not retry again and
            // again.
            outcome = code == 200 || code == 401 ? new Result.Success() : code >= 500 ? new Result.Retry() : new Result.Failure();
        }
        return outcome;
    }

    // Lets a checked exception pass through unchanged.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to T lets a checked exception be thrown without being declared, and
        // the return type lets callers write throw rethrow(e).
        throw (T) thrown;
    }
}
