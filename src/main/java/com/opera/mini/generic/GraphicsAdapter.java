/*
 * Declares the drawing surface that ImageAdapter.getGraphics returns: clip queries and changes,
 * characters and strings drawn with a FontAdapter, whole, regional, tiled and scaled drawing of an
 * ImageAdapter, and lines, rectangles, arcs, gradients and raw int pixel arrays. The interface
 * holds no state and fixes no behaviour, so anchors, clipping and how each int argument is read
 * are decided by the implementing class.
 */
package com.opera.mini.generic;

public interface GraphicsAdapter {
    void clipRect(int x, int y, int width, int height);

    void drawChar(char ch, int x, int y, FontAdapter font, int anchor);

    void drawChars(char[] data, int offset, int length, int x, int y, FontAdapter font, int anchor);

    void drawImage(ImageAdapter img, int x, int y);

    void drawImageRegionTiled(ImageAdapter img, int src_x, int src_y, int w, int h, int dst_x, int dst_y, int dst_w, int dst_h);

    void drawImageRegionTiledScaled(ImageAdapter img, int src_x, int src_y, int src_w, int src_h, int dst_x, int dst_y, int dst_w, int dst_h, int scale_x, int scale_y);

    void drawImageTiled(ImageAdapter img, int x, int y, int w, int h, int shift_x, int shift_y);

    void drawImageTiledScaled(ImageAdapter img, int x, int y, int w, int h, int shift_x, int shift_y, int scale_x, int scale_y);

    void drawLine(int x, int y, int x2, int y2, int argb);

    void drawRGB(int[] rgbData, int offset, int scanlength, int dst_x, int dst_y, int w, int h, boolean processAlpha);

    void drawRect(int x, int y, int w, int h, int argb);

    void drawRegion(ImageAdapter img, int src_x, int src_y, int src_w, int src_h, int dst_x, int dst_y);

    /**
     * Unlike drawChars it takes no FontAdapter, so what it draws with rests on the implementation
     * and on its extra int arguments.
     */
    void drawSmallChars(int pal, char[] data, int offset, int length, int x, int y, int anchor, boolean flip, int w, int wid, int hid);

    void drawString(String str, int x, int y, FontAdapter font, int anchor);

    void fillArc(int x, int y, int w, int h, int sx, int sy, int argb);

    void fillRect(int x, int y, int w, int h, int argb);

    void fillRectAlpha(int x, int y, int w, int h, int alpha);

    void fillRectGradient(int x, int y, int w, int h, int argb, int argb2);

    int getClipHeight();

    int getClipWidth();

    int getClipX();

    int getClipY();

    void setClip(int x, int y, int w, int h);
}
