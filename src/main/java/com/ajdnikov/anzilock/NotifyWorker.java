package com.ajdnikov.anzilock;

import android.content.Context;

import androidx.work.CoroutineWorker;
import androidx.work.WorkerParameters;

import app.NotifyWorkerContinuation;
import app.notify.NotifyCheckWork;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;

/** The notification check: runs NotifyCheckWork (fetchNotifications), success or retry. */
public final class NotifyWorker extends CoroutineWorker {
    public NotifyWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public final Object doWork(Continuation<? super Result> continuation) {
        return c(continuation);
    }

    // doWork's body; NotifyWorkerContinuation re-enters it with the result once the check resumes.
    public final Object c(Continuation<?> continuation) {
        if (continuation instanceof NotifyWorkerContinuation && ((NotifyWorkerContinuation) continuation).state < 0) {
            Object result = ((NotifyWorkerContinuation) continuation).result;
            ResultKt.throwOnFailure(result);
            return result;
        }
        return new NotifyCheckWork(this).run(new NotifyWorkerContinuation(this, continuation));
    }
}
