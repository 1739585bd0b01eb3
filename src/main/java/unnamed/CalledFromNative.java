package unnamed;

/** Marks a method that the native library calls through JNI. */
public @interface CalledFromNative {
}
