package unnamed;

/** A bitmap that the native library holds. */
public interface MiniBitmap {
    BitmapHolder toBitmap();

    MiniBitmap scale(int width, int height);

    int getWidth();

    int getHeight();

    MiniData encodeJpeg(int quality);

    long getNativePtr();
}
