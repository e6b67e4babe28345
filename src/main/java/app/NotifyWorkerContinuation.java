/*
 * Suspension frame for NotifyWorker: m stores the resumed value, sets the sign bit of state and
 * calls c on the worker again with this frame.
 */
package app;

import com.ajdnikov.anzilock.NotifyWorker;

import kotlin.coroutines.Continuation;

public final class NotifyWorkerContinuation extends k1.b_2 {
    public final NotifyWorker worker;
    public Object result;
    public int state;

    public NotifyWorkerContinuation(NotifyWorker worker, Continuation<?> completion) {
        super(completion);
        this.worker = worker;
    }

    @Override
    public final Object m(Object $result) {
        this.result = $result;
        this.state |= Integer.MIN_VALUE;
        return worker.c(this);
    }
}
