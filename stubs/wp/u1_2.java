// Stand-in: Kotlin's kotlin.TuplesKt (to) under its shrunk name; hands on to kotlin-stdlib.
package wp;

import kotlin.Pair;
import kotlin.TuplesKt;

public final class u1_2 {
    public static <A, B> Pair<A, B> a(A first, B second) {
        return TuplesKt.to(first, second);
    }
}
