/*
 * Forwards null checks and equality to Kotlin's Intrinsics.
 */
package r1;

import kotlin.jvm.internal.Intrinsics;

/** Stand-in for a shrunk library name: hands on to kotlin.jvm.internal.Intrinsics. */
public final class h_2 {
    public static void e(Object value, String name) {
        Intrinsics.checkNotNullParameter(value, name);
    }

    public static void d(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static void h(String property) {
        Intrinsics.throwUninitializedPropertyAccessException(property);
    }

    public static boolean a(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }
}
