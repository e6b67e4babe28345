package com.ajdnikov.anzilock;

import android.content.Context;

import androidx.work.CoroutineWorker;
import androidx.work.WorkerParameters;

import app.PushTokenSyncSuspend;
import app.PushTokenWorkerContinuation;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

/** Uploads the push token: runs PushTokenSyncSuspend (PUT /api/app/push) on the IO dispatcher. */
public final class PushTokenWorker extends CoroutineWorker {
    public PushTokenWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public final Object doWork(Continuation<? super Result> continuation) {
        return c(continuation);
    }

    // doWork's body; PushTokenWorkerContinuation re-enters it with the result once the block resumes.
    public final Object c(Continuation<?> continuation) {
        if (continuation instanceof PushTokenWorkerContinuation && ((PushTokenWorkerContinuation) continuation).state < 0) {
            Object result = ((PushTokenWorkerContinuation) continuation).result;
            ResultKt.throwOnFailure(result);
            return result;
        }
        return BuildersKt.withContext(Dispatchers.getIO(), new PushTokenSyncSuspend(this, null), new PushTokenWorkerContinuation(this, continuation));
    }
}
