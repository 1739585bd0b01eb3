package unnamed;

/** Marks a class that wraps a handle of the native library. */
public @interface NativeBound {
}
