package unnamed;

/** Marks a method that the native library invokes through JNI. */
public @interface InvokedByNative {
}
