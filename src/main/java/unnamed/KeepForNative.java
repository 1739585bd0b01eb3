package unnamed;

/** Marks a class that the native library reaches through JNI, so its names must stay. */
public @interface KeepForNative {
}
