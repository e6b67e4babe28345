package q1;

import kotlin.jvm.functions.Function1;

/** Stand-in for a shrunk library name: kotlin.jvm.functions.Function1 (j = invoke). */
public interface l_2 extends Function1<Object, Object> {
    Object j(Object value);

    @Override
    default Object invoke(Object value) {
        return j(value);
    }
}
