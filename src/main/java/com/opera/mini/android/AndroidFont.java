/*
 * Font whose measurements, apart from getStyle and getSize, are native. The constructor passes
 * face, size and the bold and italic flags to initFont.
 */
package com.opera.mini.android;

import com.opera.mini.generic.FontAdapter;

public class AndroidFont implements FontAdapter {
	private long data, fallback;
	public int size;

	private native void initFont(int face, int size, boolean bold, boolean italic);

	public AndroidFont(int face, int style, int size) {
		this.size = size;
		// style bit 1 is bold, bit 2 is italic
		this.initFont(face, size, (style & 1) != 0,
				(style & 2) != 0);
	}

	@Override
	public native int stringWidth(String str);

	@Override
	public native int charsWidth(char[] chars, int offset, int length);

	@Override
	public native int getHeight();

	@Override
	public native int getBaselinePosition();

	/**
	 * Always 0, whatever style was passed to the constructor.
	 */
	@Override
	public final int getStyle() {
		return 0;
	}

	/**
	 * Returns the native height, not the size field.
	 */
	@Override
	public final int getSize() {
		return this.getHeight();
	}

	@Override
	public native int charWidth(char ch);

	@Override
	public native void finalize();
}
