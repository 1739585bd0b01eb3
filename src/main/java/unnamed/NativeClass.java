package unnamed;

/** Marks a class that the native library uses through JNI. */
public @interface NativeClass {
}
