package k1;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** Stand-in for a shrunk library name: hands on to kotlin.coroutines.jvm.internal.ContinuationImpl (m = invokeSuspend). */
public abstract class b_2 extends ContinuationImpl {
    @SuppressWarnings("unchecked")
    public b_2(Continuation<?> completion) {
        super((Continuation<Object>) completion);
    }

    public abstract Object m(Object result);

    @Override
    protected final Object invokeSuspend(Object result) {
        return m(result);
    }
}
