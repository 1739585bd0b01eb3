/*
 * Draws onto an AndroidImage with native calls while keeping the clip rectangle in four Java
 * fields. The clip starts at (0,0) with the target's full size. setClip replaces it, and clipRect
 * intersects a new rectangle with it. The getters return these fields without calling native code.
 */
package com.opera.mini.android;

import com.opera.mini.generic.FontAdapter;
import com.opera.mini.generic.GraphicsAdapter;
import com.opera.mini.generic.ImageAdapter;

import unnamed.f;

public class AndroidGraphics implements GraphicsAdapter {
	private int cx, cy;
	private AndroidImage target;
	private int cw, ch;

	public AndroidGraphics(AndroidImage target) {
		this.target = target;
		this.cw = target.getWidth();
		this.ch = target.getHeight();
	}

	/**
	 * Casts f.ea[fontIndex] to AndroidFont, so any other type throws ClassCastException. flag and
	 * unused are dropped, and an odd fontIndex sets the last argument of drawChars2.
	 */
	@Override
	public void drawSmallChars(int fontIndex, char[] chars, int offset, int length, int x, int y, int color,
			boolean flag, int unused, int value1, int value2) {
		AndroidFont font = (AndroidFont) f.ea[fontIndex];
		drawChars2(chars, offset, length, x, y, color, font, font.size, value1, value2, fontIndex % 2 != 0);
	}

	public native void drawChars2(char[] chars, int offset, int length, int x, int y, int color, FontAdapter font,
			int size, int value1, int value2, boolean odd);

	@Override
	public native void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle, int color);

	@Override
	public native void drawRGB(int[] rgb, int offset, int scanLength, int x, int y, int width, int height,
			boolean alpha);

	@Override
	public void clipRect(int x, int y, int width, int height) {
		int newX = Math.max(cx, x);
		int newY = Math.max(cy, y);
		int newW = Math.min(cx + cw, x + width) - newX;
		int newH = Math.min(cy + ch, y + height) - newY;
		setClip(newX, newY, newW, newH);
	}

	@Override
	public native void drawLine(int x1, int y1, int x2, int y2, int color);

	@Override
	public native void drawImage(ImageAdapter image, int x, int y);

	@Override
	public native void drawChars(char[] chars, int offset, int length, int x, int y, FontAdapter font, int color);

	@Override
	public native void drawString(String str, int x, int y, FontAdapter font, int color);

	@Override
	public native void drawRegion(ImageAdapter image, int srcX, int srcY, int width, int height, int x, int y);

	@Override
	public native void fillRectGradient(int x, int y, int width, int height, int color1, int color2);

	@Override
	public native void fillRectAlpha(int x, int y, int width, int height, int color);

	@Override
	public native void drawRect(int x, int y, int width, int height, int color);

	@Override
	public native void drawImageRegionTiled(ImageAdapter image, int p1, int p2, int p3, int p4, int p5, int p6, int p7,
			int p8);

	@Override
	public native void drawImageTiled(ImageAdapter image, int p1, int p2, int p3, int p4, int p5, int p6);

	@Override
	public native void drawImageTiledScaled(ImageAdapter image, int p1, int p2, int p3, int p4, int p5, int p6, int p7,
			int p8);

	@Override
	public native void fillRect(int x, int y, int width, int height, int color);

	@Override
	public native void drawImageRegionTiledScaled(ImageAdapter image, int p1, int p2, int p3, int p4, int p5, int p6,
			int p7, int p8, int p9, int p10);

	@Override
	public native void drawChar(char c, int x, int y, FontAdapter font, int color);

	@Override
	public int getClipHeight() {
		return this.ch;
	}

	@Override
	public int getClipWidth() {
		return this.cw;
	}

	@Override
	public int getClipX() {
		return this.cx;
	}

	@Override
	public int getClipY() {
		return this.cy;
	}

	@Override
	public void setClip(int clipX, int clipY, int w, int h) {
		this.cx = clipX;
		this.cy = clipY;
		this.cw = w;
		this.ch = h;
	}

}
