package unnamed;

/** Marks a class that the native library reaches through JNI. */
public @interface NativeAccess {
}
