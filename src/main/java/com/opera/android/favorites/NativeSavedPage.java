/*
 * Favorite wrapper for saved pages: it reports itself as a saved page and adds reading and writing
 * of its stored file value through native calls keyed by its handle.
 */
package com.opera.android.favorites;

import unnamed.NativeCall;
import unnamed.NativeClass;

@NativeClass
public class NativeSavedPage extends NativeFavorite {

	private NativeSavedPage(long pointer) {
		super(pointer);
	}

	@NativeCall
	private static NativeSavedPage create(long pointer) {
		return new NativeSavedPage(pointer);
	}

	@Override
	public final boolean isSavedPage() {
		return true;
	}

	public final String getFile() {
		return nativeGetFile(pointer);
	}

	public final void setFile(String file) {
		nativeSetFile(pointer, file);
	}

	private static native String nativeGetFile(long pointer);

	private static native void nativeSetFile(long pointer, String file);
}
