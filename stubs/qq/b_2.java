// Stand-in: Kotlin's kotlin.io.CloseableKt (closeFinally, behind use) under its shrunk name; hands on to kotlin-stdlib.
package qq;

import java.io.Closeable;

import kotlin.io.CloseableKt;

public final class b_2 {
    public static void a(Closeable closeable, Throwable cause) {
        CloseableKt.closeFinally(closeable, cause);
    }
}
