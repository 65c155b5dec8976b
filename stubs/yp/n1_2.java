// Stand-in: Kotlin's kotlin.collections.MapsKt (mapOf) under its shrunk name; hands on to kotlin-stdlib.
package yp;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class n1_2 {
    @SafeVarargs
    public static <K, V> Map<K, V> W(Pair<? extends K, ? extends V>... pairs) {
        return MapsKt.mapOf(pairs);
    }
}
