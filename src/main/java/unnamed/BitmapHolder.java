package unnamed;

import android.graphics.Bitmap;
import android.util.Log;

/** Owns a bitmap until release recycles it. */
public final class BitmapHolder {
    public final Bitmap bitmap;

    private BitmapHolder(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Gives null when the bitmap can't be made, e.g. when memory runs out; tag names the user in
     * the log. When fill is set, the bitmap is filled with color.
     */
    public static BitmapHolder create(int width, int height, Bitmap.Config config, int color,
            boolean fill, String tag) {
        try {
            Bitmap bitmap = Bitmap.createBitmap(width, height, config);
            if (fill) {
                bitmap.eraseColor(color);
            }
            return new BitmapHolder(bitmap);
        } catch (OutOfMemoryError | RuntimeException e) {
            Log.w("BitmapHolder", "no bitmap for " + tag + ": " + e);
            return null;
        }
    }

    public void release() {
        bitmap.recycle();
    }
}
