// Stand-in: Kotlin's kotlin.io.FilesKt (readText) under its shrunk name; hands on to kotlin-stdlib.
// The int argument is Kotlin's default-argument mask: bit 0 means the charset was left out (UTF-8).
package qq;

import java.io.File;
import java.nio.charset.Charset;

import kotlin.io.FilesKt;
import kotlin.text.Charsets;

public final class m_2 {
    public static String D(File file, Charset charset, int mask, Object unused) {
        return FilesKt.readText(file, (mask & 1) == 0 ? charset : Charsets.UTF_8);
    }
}
