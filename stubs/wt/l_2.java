// Stand-in: the NotNull annotation (org.jetbrains.annotations.NotNull) under its shrunk name.
package wt;

public @interface l_2 {
}
