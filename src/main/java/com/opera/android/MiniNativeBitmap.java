/*
 * Wraps a native bitmap handle and converts between it and Android bitmaps. create and scale
 * return null instead of an instance when native code gives a zero handle, and each instance frees
 * its handle in finalize. toBitmap allocates an Android bitmap matching the native size and format
 * and copies the pixels into it. encodeJpeg builds on toBitmap and returns the JPEG bytes wrapped
 * as native data.
 */
package com.opera.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.io.ByteArrayOutputStream;

import unnamed.BitmapFormat;
import unnamed.BitmapHolder;
import unnamed.DensityUtils;
import unnamed.KeepForNative;
import unnamed.MiniBitmap;
import unnamed.MiniData;

@KeepForNative
public class MiniNativeBitmap implements MiniBitmap {
    /**
     * Handle owned by this object; it is final and is freed once, in finalize.
     */
    private final long nativePtr;

    private MiniNativeBitmap(long ptr) {
        nativePtr = ptr;
    }

    @Override
    protected void finalize() {
        nativeDestroy(nativePtr);
    }

    public static MiniNativeBitmap create(Bitmap bitmap) {
        long ptr = nativeCreate(bitmap);
        return ptr != 0 ? new MiniNativeBitmap(ptr) : null;
    }

    @Override
    public final BitmapHolder toBitmap() {
        int w = nativeGetWidth(nativePtr);
        int h = nativeGetHeight(nativePtr);
        Bitmap.Config config = null;
        // Formats outside the four listed leave config null, and that null is passed to
        // BitmapHolder.create.
        switch (BitmapFormat.fromNative(nativeGetFormat(nativePtr))) {
            case ANDROID_BITMAP_FORMAT_RGBA_8888:
                config = Bitmap.Config.ARGB_8888;
                break;
            case ANDROID_BITMAP_FORMAT_RGB_565:
                config = Bitmap.Config.RGB_565;
                break;
            case ANDROID_BITMAP_FORMAT_RGBA_4444:
                config = Bitmap.Config.ARGB_4444;
                break;
            case ANDROID_BITMAP_FORMAT_A_8:
                config = Bitmap.Config.ALPHA_8;
                break;
            default:
                break;
        }
        BitmapHolder result = BitmapHolder.create(w, h, config, 0, false, "native");
        if (result != null) {
            // If the native copy fails, the allocated bitmap is released and null is returned, so
            // callers get either a filled bitmap or nothing.
            if (!nativeCopy(nativePtr, result.bitmap)) {
                result.release();
                result = null;
            }
        }
        return result;
    }

    @Override
    public final MiniBitmap scale(int width, int height) {
        long resultPtr = nativeCreateScaledFromNative(nativePtr, width, height);
        // The scaled result is a separate native handle, owned and freed by its own instance.
        return resultPtr != 0 ? new MiniNativeBitmap(resultPtr) : null;
    }

    @Override
    public final int getWidth() {
        return nativeGetWidth(nativePtr);
    }

    @Override
    public final int getHeight() {
        return nativeGetHeight(nativePtr);
    }

    @Override
    public final MiniData encodeJpeg(int quality) {
        MiniData result = null;
        BitmapHolder bitmap = toBitmap();
        if (bitmap != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // RGB_565 bitmaps larger than a quarter of the screen in both dimensions are first
            // redrawn into an ARGB_8888 copy. On a 1080 by 1920 screen the limits are 270 and 480,
            // so a 300 by 500 image is copied and a 300 by 400 image is not.
            if (bitmap.bitmap.getConfig() == Bitmap.Config.RGB_565
                    && bitmap.bitmap.getWidth() > DensityUtils.getScreenWidth() / 4
                    && bitmap.bitmap.getHeight() > DensityUtils.getScreenHeight() / 4) {

                BitmapHolder bmpWrapper = BitmapHolder.create(
                        bitmap.bitmap.getWidth(), bitmap.bitmap.getHeight(),
                        Bitmap.Config.ARGB_8888, 0, false, "encode workaround");
                // If the copy cannot be allocated, the original RGB_565 bitmap is compressed
                // instead.
                if (bmpWrapper != null) {
                    new Canvas(bmpWrapper.bitmap).drawBitmap(bitmap.bitmap, 0, 0, null);

                    bitmap.release();
                    bitmap = bmpWrapper;
                }
            }

            boolean compressed = bitmap.bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
            if (compressed) {
                result = new MiniNativeData(stream.toByteArray());
            }

            // Releases whichever bitmap was compressed; the original was already released if it
            // was replaced.
            bitmap.release();
        }
        return result;
    }

    @Override
    public final long getNativePtr() {
        return nativePtr;
    }

    private static native boolean nativeCopy(long ptr, Bitmap bitmap);

    private static native long nativeCreate(Bitmap bitmap);

    private static native long nativeCreateScaledFromNative(
            long ptr, int width, int height);

    private static native void nativeDestroy(long ptr);

    private static native int nativeGetFormat(long ptr);

    private static native int nativeGetHeight(long ptr);

    private static native int nativeGetWidth(long ptr);

    private static native void nativeReset(long ptr);

}
