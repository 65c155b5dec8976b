// Stand-in: Kotlin's kotlin.text.StringsKt (contains, trim, split) under its shrunk name; hands on to kotlin-stdlib.
// The int argument is Kotlin's default-argument mask: bit 1 means ignoreCase was left out, bit 2 the limit.
package lr;

import java.util.List;

import kotlin.text.StringsKt;

public final class p0_2 {
    public static boolean n3(CharSequence text, CharSequence other, boolean ignoreCase, int mask, Object unused) {
        return StringsKt.contains(text, other, (mask & 2) == 0 && ignoreCase);
    }

    public static CharSequence b6(CharSequence text) {
        return StringsKt.trim(text);
    }

    public static List<String> o5(CharSequence text, String[] delimiters, boolean ignoreCase, int limit, int mask, Object unused) {
        return StringsKt.split(text, delimiters, (mask & 2) == 0 && ignoreCase, (mask & 4) == 0 ? limit : 0);
    }
}
