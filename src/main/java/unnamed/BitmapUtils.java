package unnamed;

import android.graphics.Bitmap;

/** Bitmap helpers. */
public class BitmapUtils {
    /** A new bitmap, or null when there is no memory for it. */
    public static Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        try {
            return Bitmap.createBitmap(width, height, config);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
