// Stand-in: Kotlin's kotlin.jvm.internal.Intrinsics under the shrunk name that detectors/ uses; hands on to kotlin-stdlib.
package xq;

import kotlin.jvm.internal.Intrinsics;

public final class m0_2 {
    public static void p(Object value, String name) {
        Intrinsics.checkNotNullParameter(value, name);
    }

    public static void o(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static boolean g(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }
}
