// Stand-in: Kotlin's kotlin.collections.CollectionsKt (listOf) under its shrunk name; hands on to kotlin-stdlib.
package yp;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class h0_2 {
    @SafeVarargs
    public static <T> List<T> Q(T... elements) {
        return CollectionsKt.listOf(elements);
    }
}
