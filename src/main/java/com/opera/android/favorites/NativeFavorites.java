/*
 * Wraps the native favorites collection, reached through getInstance, and exposes it as a handle
 * plus instance methods that pass that handle along with an item's handle. Creation methods return
 * wrappers made on the native side, while many lower-level operations are public static natives
 * that take the collection handle explicitly. Change notifications flow through Observer:
 * addObserver registers it and stores the native registration handle in the observer, and
 * removeObserver unregisters by that stored handle, so an observer must be added before it is
 * removed.
 */
package com.opera.android.favorites;

import com.opera.android.utilities.GURL;

import unnamed.NativeCall;
import unnamed.NativeClass;

@NativeClass
public class NativeFavorites {

	/**
	 * Collection handle; public so callers can pass it to the static native methods that take it
	 * explicitly.
	 */
	public final long pointer;

	private NativeFavorites(long pointer) {
		this.pointer = pointer;
	}

	@NativeCall
	private static NativeFavorites create(long pointer) {
		return new NativeFavorites(pointer);
	}


	/**
	 * Nothing is cached in Java, so each call crosses into native code.
	 */
	public static NativeFavorites getInstance() {
		return nativeGetInstance();
	}

	private static native NativeFavorites nativeGetInstance();


	public static native void nativeSetBaseDirectory(long folder, String path);
	public static native void nativeSetSavedPageDirectory(long folder, String path);
	public static native void nativeSetRequestThumbnailSize(long folder, int size);

	public static native void nativeFlush(long folder);

	public static native void nativeRemove(long favorites, long favorite);

	public static native boolean nativeIsReady(long favorites);
	public static native boolean nativeIsLoaded(long favorites);

	/**
	 * The parameter shadows the field, so this.pointer names the collection and pointer names the
	 * item being asked about.
	 */
	public final boolean isLocal(long pointer) {
		return nativeIsLocal(this.pointer, pointer);
	}

	public final NativeFavorite getFavorite(long pointer) {
		return nativeGetFavorite(this.pointer, pointer);
	}

	public final boolean isSavedPages(long pointer) {
		return nativeIsSavedPages(this.pointer, pointer);
	}

	public final boolean isFeeds(long pointer) {
		return nativeIsFeeds(this.pointer, pointer);
	}

	public final void setFeedsEnabled(boolean enabled) {
		nativeSetFeedsEnabled(this.pointer, enabled);
	}

	/**
	 * Overwrites any handle already stored in the observer, so adding the same observer twice
	 * keeps only the latest registration handle on the Java side.
	 */
	public final void addObserver(Observer observer) {
		observer.pointer = nativeAddObserver(this.pointer, observer);
	}

	/**
	 * Static because it needs only the handle saved by addObserver; resetting it to 0 marks the
	 * observer as unregistered, and a second call passes 0 to native code.
	 */
	public static void removeObserver(Observer observer) {
		nativeRemoveObserver(observer.pointer);
		observer.pointer = 0;
	}

	public final NativeFolder createFolder(int size, String title) {
		return nativeCreateFolder(this.pointer, size, title);
	}

	/**
	 * Reads parent.pointer directly, so a null parent throws NullPointerException before any
	 * native call; createPartnerContent does the same.
	 */
	public final NativeFavorite createFavorite(NativeFolder parent, int position, String title, GURL url) {
		return nativeCreateFavorite(this.pointer, parent.pointer, position, title, url);
	}

	public final NativeSavedPage createSavedPage(String title, GURL url, String thumbnail) {
		return nativeCreateSavedPage(this.pointer, title, url, thumbnail);
	}

	public final NativeFavorite createPartnerContent(
			NativeFolder parent, int position, String title, String url, byte[] data,
			int id, int channel, int checksum) {
		return nativeCreatePartnerContent(
				this.pointer, parent.pointer, position, title, url, data, id, channel, checksum);
	}

	public static void importFromCollection() {
		nativeImportFromCollection();
	}

	private static native boolean nativeIsLocal(long folder, long pointer);

	private static native boolean nativeIsSavedPages(long folder, long pointer);
	private static native boolean nativeIsFeeds(long folder, long pointer);
	private static native void nativeSetFeedsEnabled(long folder, boolean enabled);

	private static native long nativeAddObserver(long folder, Observer listener);

	private static native void nativeRemoveObserver(long observer);

	private static native NativeFolder nativeCreateFolder(long folder, int size, String title);

	private static native NativeFavorite nativeCreateFavorite(long folder, long parent, int position, String title, GURL url);

	private static native NativeSavedPage nativeCreateSavedPage(long favorites, String title, GURL url, String thumbnail);

	private static native NativeFavorite nativeCreatePartnerContent(
			long favorites, long parent, int position, String title, String url, byte[] data,
			int id, int channel, int checksum);

	private static native NativeFavorite nativeGetFavorite(long pointer, long key);

	private static native void nativeImportFromCollection();


	public static native NativeFolder nativeCreatePartnerGroup(
			long pointer, int id, String title, byte[] data, int checksum);

	public static native void nativeUpdatePartnerContent(
			long favorites, long content, String title, String url, byte[] data);

	public static native void nativeUpdatePartnerGroup(long favorites, long group, String title, byte[] data);

	public static native NativeFavorite[] nativeGetAllPartnerContent(long groups);

	public static native void nativeRemovePartnerContent(long favorites, long content);

	public static native NativeFolder[] nativeGetAllPartnerContentFolders(long favorites);


	public abstract static class Observer {

		/**
		 * Registration handle written by addObserver and reset by removeObserver; package-private
		 * so only this package sets it.
		 */
		long pointer;

		@NativeCall
		public abstract void onReady();

		@NativeCall
		public abstract void onLoaded();

		@NativeCall
		public abstract void onAdded(long parent, long favorite, int position);

		@NativeCall
		public abstract void onRemoved(long parent, long favorite, int oldPosition, int newPosition, boolean replaced);

		@NativeCall
		public abstract void onChanged(long oldParent, long oldFavorite, int position, int oldPosition);

		@NativeCall
		public abstract void onMoved(long oldParent, long oldFavorite, int oldPosition, long newParent, int newPosition);

		@NativeCall
		public abstract void onPartnerContentActivated(long parent, long pointer);
	}


	public static native NativeFolder nativeGetLocalRoot(long folder);

	public static native long nativeGetDevicesRootId(long folder);

	public static native NativeFolder nativeGetDevicesRoot(long folder);

	public static native NativeFolder nativeGetSavedPages(long folder);

	private static native NativeFolder nativeGetBookmarksFolder(long folder);

	public static native boolean nativeIsBookmarksFolder(long folder, long favorite);

	public static native void nativeSetFeedsTitle(long folder, String title);

	private static native void nativeSetSavedPagesTitle(long folder, String title);

	private static native void nativeSetBookmarksFolderTitle(long folder, String title);

	private static native void nativeImportFromBream();


	public static void importFromBream() {
		nativeImportFromBream();
	}
}
