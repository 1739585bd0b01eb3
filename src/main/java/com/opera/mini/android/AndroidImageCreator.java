/*
 * Factory for AndroidImage. It decodes encoded bytes with BitmapFactory, or builds mutable or
 * immutable pixel stores through native methods, and wraps each store in an AndroidImage.
 */
package com.opera.mini.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.opera.mini.generic.ImageAdapter;

public class AndroidImageCreator extends ImageAdapter {

	public AndroidImageCreator() {
		super(0);
	}
	
	@Override
	public final ImageAdapter create(int width, int height) {
		// New mutable images are always marked as having no alpha.
		return new AndroidImage(createMutableImage(width, height), false);
	}

	@Override
	public final ImageAdapter decodeImage(byte[] bytes, int offset, int length) {
		// decodeByteArray returns null for undecodable bytes; the image is then skipped.
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, offset, length);
		if (bitmap == null) {
			return null;
		}
		// One int per pixel, row by row with a stride equal to the width. A 100×50 bitmap needs
		// 5000 ints.
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The pixels always go to the native builder with alpha true, but the image records
		// bitmap.hasAlpha().
		return new AndroidImage(createImmutableImage(pixels, bitmap.getWidth(), bitmap.getHeight(), true),
				bitmap.hasAlpha());
	}

	@Override
	public final ImageAdapter createFromPixels(int[] argb, int width, int height, boolean alpha) {
		return new AndroidImage(createImmutableImage(argb, width, height, alpha), alpha);
	}

	// native calls
	private static native byte[] createMutableImage(int w, int h);
	private static native byte[] createImmutableImage(int[] argb, int w, int h, boolean alpha);
	public static native byte[] createSubImage(//
			ImageAdapter image, int p1, int p2, int p3,//
			int p4, int p5, int p6, int p7,//
			int p8, int p9, int p10, int p11, boolean alpha);
}
