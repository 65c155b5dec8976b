// Stand-in: the Nullable annotation (org.jetbrains.annotations.Nullable) under its shrunk name.
package wt;

public @interface m_2 {
}
