/*
 * Native UTF-8 decoding helpers as static methods. The class extends f, and its constructor passes
 * seven zeros to it.
 */
package com.opera.bream.vm;

import unnamed.f;

public class IOUtils extends f {
	public static native int decodeUTF8(byte[] bytes, int offset, char[] chars,
			int charOffset, int length);

	public IOUtils() {
		super(0, 0, 0, 0, 0, 0, 0);
	}

	public static native int getUTF8CharLength(int firstByte);

	public static native int decodeUTF8(byte[] bytes, int offset);

}
