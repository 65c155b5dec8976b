// Stand-in: Kotlin's source-map annotation (kotlin.jvm.internal.SourceDebugExtension) under its shrunk name.
package xq;

public @interface s1_2 {
    String[] value();
}
