/*
 * Wraps one native favorite behind a long handle and forwards each getter and setter to a static
 * native method that receives that handle as its first argument. Identity comes from the handle
 * alone, so two wrappers made for the same handle are equal and hash alike. Folders and saved
 * pages subclass it and override the type checks, while related items such as the parent come back
 * as raw handles.
 */
package com.opera.android.favorites;

import com.opera.android.utilities.GURL;

import unnamed.NativeCall;
import unnamed.NativeClass;

@NativeClass
public class NativeFavorite {

	/**
	 * Handle passed to every native call; set once at construction and never changed on the Java
	 * side.
	 */
	protected final long pointer;

	protected NativeFavorite(long pointer) {
		this.pointer = pointer;
	}

	@NativeCall
	private static NativeFavorite create(long pointer) {
		return new NativeFavorite(pointer);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof NativeFavorite
				&& ((NativeFavorite)o).pointer == pointer;
	}

	/**
	 * Keeps only the low 32 bits of the handle, so handles 0x100000005 and 0x5 both hash to 5;
	 * equals still tells them apart because it compares the whole long.
	 */
	@Override
	public int hashCode() {
		return (int)pointer;
	}

	public final long getId() {
		return nativeGetId(pointer);
	}

	private static native long nativeGetId(long pointer);


	public final int getPartnerId() {
		return nativeGetPartnerId(pointer);
	}

	public final void setPartnerId(int id) {
		nativeSetPartnerId(pointer, id);
	}

	private static native int nativeGetPartnerId(long pointer);

	private static native void nativeSetPartnerId(long pointer, int id);


	public final int getPartnerChannel() {
		return nativeGetPartnerChannel(pointer);
	}

	public final void setPartnerChannel(int id) {
		nativeSetPartnerChannel(pointer, id);
	}

	private static native int nativeGetPartnerChannel(long pointer);

	private static native void nativeSetPartnerChannel(long pointer, int id);


	public final int getPartnerChecksum() {
		return nativeGetPartnerChecksum(pointer);
	}

	public final void setPartnerChecksum(int checksum) {
		nativeSetPartnerChecksum(pointer, checksum);
	}

	private static native int nativeGetPartnerChecksum(long pointer);

	private static native void nativeSetPartnerChecksum(long pointer, int checksum);


	public final int getPartnerActivationCount() {
		return nativeGetPartnerActivationCount(pointer);
	}

	/**
	 * Clears by writing 0 through the native setter; no count is kept in Java.
	 */
	public final void clearPartnerActivationCount() {
		nativeSetPartnerActivationCount(pointer, 0);
	}

	private static native int nativeGetPartnerActivationCount(long pointer);

	private static native void nativeSetPartnerActivationCount(long pointer, int count);


	/**
	 * Returns the parent as a raw handle, not as a wrapper.
	 */
	public final long getParent() {
		return nativeGetParent(pointer);
	}

	private static native long nativeGetParent(long pointer);


	public final String getTitle() {
		return nativeGetTitle(pointer);
	}

	public final void setTitle(String title) {
		nativeSetTitle(pointer, title);
	}

	private static native String nativeGetTitle(long pointer);

	private static native void nativeSetTitle(long pointer, String title);


	public final String getThumbnailPath() {
		return nativeGetThumbnailPath(pointer);
	}

	private static native String nativeGetThumbnailPath(long pointer);


	/**
	 * Returns a String while setUrl takes a GURL, so reading and writing use different URL types.
	 */
	public final String getUrl() {
		return nativeGetUrl(pointer);
	}

	public final void setUrl(GURL url) {
		nativeSetUrl(pointer, url);
	}

	private static native String nativeGetUrl(long pointer);

	private static native void nativeSetUrl(long pointer, GURL url);


	public final boolean canTransformToFolder() {
		return nativeCanTransformToFolder(pointer);

	}

	private static native boolean nativeCanTransformToFolder(long pointer);


	public final boolean canChangeParent() {
		return nativeCanChangeParent(pointer);
	}

	private static native boolean nativeCanChangeParent(long pointer);


	public final boolean canChangeTitle() {
		return nativeCanChangeTitle(pointer);
	}

	private static native boolean nativeCanChangeTitle(long pointer);


	/**
	 * Base answer for plain favorites; NativeFolder overrides this to return true, and
	 * NativeSavedPage does the same for isSavedPage.
	 */
	public boolean isFolder() {
		return false;
	}

	public boolean isSavedPage() {
		return false;
	}


	public final boolean isPartnerContent() {
		return nativeIsPartnerContent(pointer);
	}

	private static native boolean nativeIsPartnerContent(long pointer);


	public final void markActivated() {
		nativeActivated(pointer);
	}

	private static native void nativeActivated(long pointer);
}
