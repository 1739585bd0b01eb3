/*
 * Extends the favorite wrapper with folder operations, each forwarding this folder's handle to a
 * static native method. Children come back as NativeFavorite wrappers, while lookups take child
 * handles and insertions read the handle from the wrapper passed in.
 */
package com.opera.android.favorites;

import unnamed.NativeCall;
import unnamed.NativeClass;

@NativeClass
public class NativeFolder extends NativeFavorite {

	private NativeFolder(long pointer) {
		super(pointer);
	}

	@NativeCall
	private static NativeFolder create(long pointer) {
		return new NativeFolder(pointer);
	}

	/**
	 * Final override, so every instance of this class reports itself as a folder.
	 */
	@Override
	public final boolean isFolder() {
		return true;
	}

	public final int getChildCount() {
		return nativeSize(pointer);
	}

	private static native int nativeSize(long pointer);


	public final long getLastModified() {
		return nativeGetLastModified(pointer);
	}

	private static native long nativeGetLastModified(long pointer);


	public final NativeFavorite getChild(int position) {
		return nativeGetChild(pointer, position);
	}

	private static native NativeFavorite nativeGetChild(long pointer, int position);


	public final int indexOf(long child) {
		return nativeIndexOf(pointer, child);
	}

	private static native int nativeIndexOf(long pointer, long child);


	/**
	 * Only the other folder's handle is passed, and a null argument throws NullPointerException
	 * before the native call; add and addAt read child.pointer the same way.
	 */
	public final void addAll(NativeFolder other) {
		nativeAddAll(pointer, other.pointer);
	}

	public final void addAt(int position, NativeFavorite child) {
		nativeAddAt(pointer, position, child.pointer);
	}

	public final void add(NativeFavorite child) {
		nativeAdd(pointer, child.pointer);
	}

	private static native void nativeAddAll(long pointer, long folder);

	private static native void nativeAddAt(long pointer, int position, long child);

	private static native void nativeAdd(long pointer, long child);


	public final boolean canTakeMoreChildren() {
		return nativeCanTakeMoreChildren(pointer);
	}

	private static native boolean nativeCanTakeMoreChildren(long pointer);


	public final int getPartnerGroupId() {
		return nativeGetPartnerGroupId(pointer);
	}

	/**
	 * Clears by writing group id 0 through the native setter.
	 */
	public final void clearPartnerGroupId() {
		nativeSetPartnerGroupId(pointer, 0);
	}

	private static native int nativeGetPartnerGroupId(long pointer);

	private static native void nativeSetPartnerGroupId(long pointer, int groupId);
}
