package unnamed;

/** Marks a class that the native library looks up through JNI. */
public @interface JniClass {
}
