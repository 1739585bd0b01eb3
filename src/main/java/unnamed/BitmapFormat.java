package unnamed;

/** Pixel formats of a native bitmap, with the values of the NDK's AndroidBitmapFormat. */
public enum BitmapFormat {
    ANDROID_BITMAP_FORMAT_NONE(0),
    ANDROID_BITMAP_FORMAT_RGBA_8888(1),
    ANDROID_BITMAP_FORMAT_RGB_565(4),
    ANDROID_BITMAP_FORMAT_RGBA_4444(7),
    ANDROID_BITMAP_FORMAT_A_8(8);

    private final int value;

    BitmapFormat(int value) {
        this.value = value;
    }

    /** An unknown value gives ANDROID_BITMAP_FORMAT_NONE. */
    public static BitmapFormat fromNative(int value) {
        for (BitmapFormat format : values()) {
            if (format.value == value) {
                return format;
            }
        }
        return ANDROID_BITMAP_FORMAT_NONE;
    }
}
