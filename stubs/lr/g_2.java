// Stand-in: Kotlin's kotlin.text.Charsets under its shrunk name; hands on to kotlin-stdlib.
package lr;

import java.nio.charset.Charset;

import kotlin.text.Charsets;

public final class g_2 {
    public static final Charset b = Charsets.UTF_8;
}
