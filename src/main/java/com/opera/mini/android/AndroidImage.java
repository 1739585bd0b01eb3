package com.opera.mini.android;

import com.opera.mini.generic.GraphicsAdapter;
import com.opera.mini.generic.ImageAdapter;

import java.nio.ByteBuffer;

public class AndroidImage extends ImageAdapter {

	private byte[] data;

	public AndroidImage(byte[] data, boolean hasAlpha) {
		this.data = data;
		this.hasAlpha = hasAlpha;
	}

	/**
	 * ByteBuffer.wrap shares the array, so writes through the buffer change this image's data.
	 */
	public final ByteBuffer toByteBuffer() {
		return ByteBuffer.wrap(this.data);
	}

	@Override
	public native int getWidth();

	@Override
	public native int getHeight();

	/**
	 * The new image takes its alpha flag from the argument, not from this image.
	 */
	@Override
	public final ImageAdapter transform(int p1, int p2, int p3,// 
			int p4, int p5, int p6, int p7,// 
			int p8, int p9, int p10, int p11, boolean alpha) {
		
		byte[] data2 = AndroidImageCreator.createSubImage(//
				this, p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, alpha);
		
		return new AndroidImage(data2, alpha);
	}

	/**
	 * Each call returns a new graphics object whose clip covers the full image.
	 */
	@Override
	public GraphicsAdapter getGraphics() {
		return new AndroidGraphics(this);
	}

	@Override
	public native void getRGB(int[] rgb, int offset, int scanLength, int x, int y, int width, int height);
}
