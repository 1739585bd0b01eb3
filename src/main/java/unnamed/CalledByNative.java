package unnamed;

/** Marks a method or constructor that the native library calls through JNI. */
public @interface CalledByNative {
}
