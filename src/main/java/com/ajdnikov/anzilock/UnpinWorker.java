package com.ajdnikov.anzilock;

import android.content.Context;

import androidx.work.CoroutineWorker;
import androidx.work.WorkerParameters;

import app.UnpinSuspend;
import app.UnpinWorkerContinuation;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

/** Unpins a pin: runs UnpinSuspend (POST /api/app/pins/{network}/unpin) on the IO dispatcher. */
public final class UnpinWorker extends CoroutineWorker {
    public UnpinWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public final Object doWork(Continuation<? super Result> continuation) {
        return c(continuation);
    }

    // doWork's body; UnpinWorkerContinuation re-enters it with the result once the block resumes.
    public final Object c(Continuation<?> continuation) {
        if (continuation instanceof UnpinWorkerContinuation && ((UnpinWorkerContinuation) continuation).state < 0) {
            Object result = ((UnpinWorkerContinuation) continuation).result;
            ResultKt.throwOnFailure(result);
            return result;
        }
        return BuildersKt.withContext(Dispatchers.getIO(), new UnpinSuspend(this, null), new UnpinWorkerContinuation(this, continuation));
    }
}
