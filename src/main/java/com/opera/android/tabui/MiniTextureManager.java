/*
 * Keeps the OpenGL textures used by the tab gallery and passes quad and background drawing to
 * native code. Every upload goes through uploadTexture, which checks that it runs on the GL thread
 * and uploads from a native image when one is present; acquireTexture wraps the new id in a
 * GlTexture and tracks it as active. releaseTexture only marks a texture invalid and queues it,
 * and the queue is deleted natively when the surface is destroyed or the context is lost. initGl
 * invalidates every tracked texture and probes the driver for non-power-of-two support, which the
 * pad methods then use to size each upload.
 */
package com.opera.android.tabui;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import unnamed.AppUtils;
import unnamed.GlTexture;
import unnamed.Keep;
import unnamed.NativeImage;
import unnamed.TextureManager;
import unnamed.Texture;
import unnamed.TextureSource;
import unnamed.UiThread;

@Keep
public class MiniTextureManager implements TextureManager {
    /**
     * Matched exactly against GL_VENDOR and GL_RENDERER in initGl to single out one GPU, which
     * then skips the extension probe.
     */
    private static final String QUALCOMM_TAG = "Qualcomm";
    private static final String ADRENO_205_TAG = "Adreno 205";

    // OpenGL thread
    private Thread glThread;

    // OpenGL ES parameters
    private boolean npotSupported;

    /**
     * Textures handed out by acquireTexture and not yet released; initGl invalidates and forgets
     * them, because their ids belong to the previous context.
     */
    private final ArrayList<GlTexture> activeTextures = new ArrayList<GlTexture>();
    /**
     * Released textures waiting for nativeDeleteTexture. releaseTexture does no thread check,
     * while deleteQueuedTextures checks for the GL thread before each native delete.
     */
    private final ArrayList<GlTexture> texturesToDelete = new ArrayList<GlTexture>();

    @Override
    public final synchronized Texture acquireTexture(TextureSource source) {
        // make uploadTexture() with zero id to create new texture
        int id = uploadTexture(
                0,
                padWidth(source.getWidth()),
                padHeight(source.getHeight()),
                source);

        // An id of 0 from the native upload means no texture was created, so nothing is tracked
        // and callers get null.
        if (id != 0) {
            GlTexture texture = new GlTexture(id);
            activeTextures.add(texture);
            return texture;
        }

        return null;
    }

    @Override
    public final synchronized void updateTexture(Texture texture, TextureSource source) {
        // Re-uploads into the existing id with the same padding as acquireTexture; the returned id
        // is ignored, so the caller keeps the same Texture object.
        uploadTexture(
                texture.getId(),
                padWidth(source.getWidth()),
                padHeight(source.getHeight()),
                source);
    }

    @Override
    public final synchronized boolean isReady(Texture texture) {
        return texture != null && texture.isValid();
    }

    @Override
    public final synchronized void releaseTexture(Texture texture) {
        // Null or already invalid textures are ignored, so releasing twice never queues the same
        // id twice for deletion.
        if (!isReady(texture)) {
            return;
        }

        GlTexture glTexture = (GlTexture) texture;
        // Marking it invalid at once makes isReady return false before the GL object is actually
        // deleted.
        glTexture.valid = false;
        activeTextures.remove(glTexture);
        texturesToDelete.add(glTexture);
    }

    private static native void nativeDeleteTexture(int id);

    private synchronized void deleteQueuedTextures() {
        if (texturesToDelete.isEmpty()) {
            return;
        }

        for (GlTexture texture : texturesToDelete) {
            UiThread.checkGlThread();
            nativeDeleteTexture(texture.id);
            texture.valid = false;
        }

        // Emptying the queue after the loop ensures each id is passed to nativeDeleteTexture once.
        texturesToDelete.clear();
    }

    /**
     * Invalidates textures without any GL call; initGl uses it for ids that belonged to the old
     * context.
     */
    private static void clearTextureList(ArrayList<GlTexture> textures) {
        if (textures.isEmpty()) {
            return;
        }

        for (GlTexture texture : textures) {
            texture.valid = false;
        }

        textures.clear();
    }

    @Override
    public final synchronized void initGl(GL10 gl) {
        glThread = Thread.currentThread();

        // Invalidate all known textures
        clearTextureList(activeTextures);
        // The delete queue is dropped as well, so ids from the lost context are never passed to
        // nativeDeleteTexture in the new one.
        clearTextureList(texturesToDelete);

        // Check if a NPOT texture is supported
        String vendorStr = gl.glGetString(GL10.GL_VENDOR);
        String rendererStr = gl.glGetString(GL10.GL_RENDERER);
        // Computed in a local and stored in the field once, after the probe finishes.
        boolean npotSupported = false;
        // Adreno 205 is treated as not supporting NPOT textures
        boolean isUnsupportedAdreno = TextUtils.equals(vendorStr, QUALCOMM_TAG)
                && TextUtils.equals(rendererStr, ADRENO_205_TAG);

        if (!isUnsupportedAdreno) {
            String extensionsStr = gl.glGetString(GL10.GL_EXTENSIONS);
            // GL_EXTENSIONS is a space-separated list; each token is compared whole, so a longer
            // name that merely starts with one of these does not match.
            for (String extensionStr : extensionsStr.split(" ")) {
                if (extensionStr.equals("GL_OES_texture_npot") ||
                        extensionStr.equals("GL_APPLE_texture_2D_limited_npot") ||
                        extensionStr.equals("GL_ARB_texture_non_power_of_two")) {

                    npotSupported = true;
                    break;
                }
            }
        }

        this.npotSupported = npotSupported;
    }

    @Override
    public final synchronized void onPause() {}
    @Override
    public final synchronized void onResume() {}
    @Override
    public final synchronized void onSurfaceLost() {}

    /**
     * Both this and onContextLost flush the delete queue; onPause, onResume and onSurfaceLost do
     * nothing.
     */
    @Override
    public final void onSurfaceDestroyed() {
        deleteQueuedTextures();
    }

    @Override
    public final void onContextLost() {
        deleteQueuedTextures();
    }

    @Override
    public final int padWidth(int width) {
        // Without NPOT support the width is rounded by AppUtils.nextPowerOfTwo before upload; with
        // it the width is passed unchanged.
        return npotSupported ? width : AppUtils.nextPowerOfTwo(width);
    }

    @Override
    public final int padHeight(int height) {
        return npotSupported ? height : AppUtils.nextPowerOfTwo(height);
    }

    public static native void nativeDrawAAQuad(
            float x, float y, float width, float height,
            int argbColor,
            float idxUpperLeft,
            float idxUpperRight,
            float idxBottomLeft,
            float idxBottomRight);

    @Override
    public final void drawAntiAliasedQuad(
            float left, float top,
            int argbColor,
            float width, float height,
            float idxUpperLeft,
            float idxUpperRight,
            float idxBottomLeft,
            float idxBottomRight) {
        // The interface gives the color before width and height, while the native call takes width
        // and height first, so the arguments are reordered here.
        nativeDrawAAQuad(
                left, top, width, height, argbColor,
                idxUpperLeft, idxUpperRight, idxBottomLeft, idxBottomRight);
    }

    public static native void nativeDrawQuad(
            float left, float top,
            float width, float height,
            float rotation,
            float scale,
            int argbColor,
            float textureWidthInv, float textureHeightInv,
            float textureAlpha);

    @Override
    public final void drawQuad(
            float left, float top,
            float width, float height,
            int argbColor,
            float rotation,
            float scale,
            float alpha) {
        // The texture inverse sizes are fixed at 1.0f, and rotation and scale are moved ahead of
        // the color to match the native signature.
        nativeDrawQuad(
                left, top,
                width, height,
                rotation,
                scale,
                argbColor,
                1.0f, 1.0f,
                alpha);
    }

    static public native void nativeDrawBg(
            float left, float top, float width, float height,
            double time,
            int bgStartColor, int bgEndColor,
            int backgroundStyle, int borderColor, int borderSize, int borderRadius);

    @Override
    final public void drawBackground(
            float left, float top, float width, float height,
            double time,
            int bgStartColor, int bgEndColor,
            int backgroundStyle, int borderColor, int borderSize, int borderRadius) {
        nativeDrawBg(
                left, top, width, height,
                time,
                bgStartColor, bgEndColor,
                backgroundStyle, borderColor, borderSize, borderRadius);
    }

    private static native int nativeUploadTextureN(int id, int width, int height, long pointer);

    private static native int nativeUploadTextureJ(int id, int width, int height, Bitmap bitmap);

    private static int uploadTexture(int id, int width, int height, TextureSource source) {
        // Both acquireTexture and updateTexture reach this check, so every upload must happen on
        // the GL thread.
        UiThread.checkGlThread();
        // Upload from the native image if present, otherwise from a Java bitmap
        NativeImage nativeImage = source.nativeImage;
        int result;
        // A native image is uploaded through its pointer, which avoids going through a Bitmap.
        if (nativeImage != null) {
            result = nativeUploadTextureN(id, width, height, nativeImage.getNativePointer());
        } else {
            if (source.bitmap == null) {
                source.bitmap = source.nativeImage.toBitmap();
            }
            result = nativeUploadTextureJ(id, width, height, source.bitmap.bitmap);
        }
        return result;
    }

}
