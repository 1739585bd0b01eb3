/*
 * Image whose pixel store is a byte array produced by AndroidImageCreator's native methods. Width,
 * height and pixel reads are native. transform builds a new image through createSubImage, and
 * getGraphics returns a fresh AndroidGraphics clipped to the whole image.
 */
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

	@Override
	public final ImageAdapter transform(int exX, int exY, int exW,// 
			int exH, int width, int height, int trX,// 
			int trY, int trW, int trH, int scaled, boolean alpha) {
		
		byte[] subImage = AndroidImageCreator.createSubImage(//
				this, exX, exY, exW, exH, width, height, trX, trY, trW, trH, scaled, alpha);
		
		// The new image records the requested alpha flag, not this image's.
		return new AndroidImage(subImage, alpha);
	}

	@Override
	public GraphicsAdapter getGraphics() {
		return new AndroidGraphics(this);
	}

	@Override
	public native void getRGB(int[] rgb, int offset, int scanLength, int x, int y, int width, int height);
}
