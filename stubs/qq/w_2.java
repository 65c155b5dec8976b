// Stand-in: Kotlin's kotlin.io.TextStreamsKt (lineSequence) under its shrunk name; hands on to kotlin-stdlib.
package qq;

import java.io.BufferedReader;

import kotlin.io.TextStreamsKt;
import kotlin.sequences.Sequence;

public final class w_2 {
    public static Sequence<String> i(BufferedReader reader) {
        return TextStreamsKt.lineSequence(reader);
    }
}
