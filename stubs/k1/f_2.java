package k1;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;

/**
 * Stand-in for a shrunk library name: hands on to kotlin.coroutines.jvm.internal.SuspendLambda
 * (k = create with its two arguments swapped, m = invokeSuspend; h = invoke is q1.p_2's).
 */
public abstract class f_2 extends SuspendLambda {
    @SuppressWarnings("unchecked")
    public f_2(int arity, Continuation<?> completion) {
        super(arity, (Continuation<Object>) completion);
    }

    public abstract Continuation<?> k(Continuation<?> completion, Object value);

    public abstract Object m(Object result);

    @Override
    @SuppressWarnings("unchecked")
    public final Continuation<Unit> create(Object value, Continuation<?> completion) {
        return (Continuation<Unit>) k(completion, value);
    }

    @Override
    protected final Object invokeSuspend(Object result) {
        return m(result);
    }
}
