/*
 * Wraps a native bookmark model as a Java object that is identified only by a native pointer,
 * which native code supplies through create. Each operation passes that pointer to a static native
 * method. Most of these are public and take the pointer explicitly; addFolder and addUrl wrap
 * private ones. addObserver stores the native handle it gets back on the observer itself, and
 * native code then calls the observer's callbacks.
 */
package com.opera.android.bookmarks;

import com.opera.android.utilities.GURL;

import unnamed.InvokedByNative;
import unnamed.NativeBound;

@NativeBound
public class BookmarkModel {
    /**
     * The only state of the object; equality and hashing rely on it alone.
     */
    public final long nativePtr;

    private BookmarkModel(long nativePtr) {
        this.nativePtr = nativePtr;
    }

    /**
     * The constructor is private, so native code creates instances only through this factory.
     */
    @InvokedByNative
    private static BookmarkModel create(long nativePtr) {
        return new BookmarkModel(nativePtr);
    }

    @Override
    public boolean equals(Object o) {
        // Two wrappers around the same native pointer are equal, even when they are separate Java
        // objects.
        return (o instanceof BookmarkModel) && ((BookmarkModel) o).nativePtr == nativePtr;
    }

    @Override
    public int hashCode() {
        // Keeps the low 32 bits of the 64-bit pointer; equal pointers always give equal hashes,
        // which is what equals requires.
        return (int) nativePtr;
    }

    /**
     * The native handle returned for the observer is written into its nativePtr field, replacing
     * any earlier value.
     */
    public final void addObserver(Observer observer) {
        observer.nativePtr = nativeAddObserver(nativePtr, observer);
    }

    /**
     * observerPtr is the handle that addObserver stored on the observer.
     */
    public static native void nativeRemoveObserver(long nativePtr, long observerPtr);

    private static native long nativeAddObserver(long nativePtr, Observer observer);

    public final BookmarkNode addFolder(BookmarkNode parent, int index, String title) {
        return nativeAddFolder(nativePtr, parent, index, title);
    }

    public final BookmarkNode addUrl(BookmarkNode parent, int index, String title, GURL url) {
        return nativeAddUrl(nativePtr, parent, index, title, url);
    }

    public static native void nativeCommitPendingChanges(long nativePtr);

    public static native BookmarkNode nativeGetBookmarkBarNode(long nativePtr);

    public static native BookmarkNode nativeGetBookmarkNodeById(long nativePtr, long id);

    public static native BookmarkNode nativeGetUnsortedNode(long nativePtr);

    public static native BookmarkNode nativeGetUserRootNode(long nativePtr);

    public static native boolean nativeIsLoaded(long nativePtr);

    public static native void nativeMove(long nativePtr, BookmarkNode node, BookmarkNode newParent, int index);

    public static native void nativeRemove(long nativePtr, BookmarkNode node);

    private static native BookmarkNode nativeAddFolder(long nativePtr, BookmarkNode parent, int index, String title);

    private static native BookmarkNode nativeAddUrl(long nativePtr, BookmarkNode parent, int index, String title, GURL url);

    public static native void nativeSetTitle(long nativePtr, BookmarkNode node, String title);

    public static native void nativeSetUrl(long nativePtr, BookmarkNode node, GURL url);

    public abstract static class Observer {
        /**
         * Set by addObserver to the native handle for this observer.
         */
        protected long nativePtr;

        @InvokedByNative
        public abstract void bookmarkAllUserNodesRemoved();

        @InvokedByNative
        public abstract void bookmarkModelLoaded(boolean z);

        @InvokedByNative
        public abstract void bookmarkNodeAdded(BookmarkNode bookmarkNode, int i);

        @InvokedByNative
        public abstract void bookmarkNodeChanged(BookmarkNode bookmarkNode);

        @InvokedByNative
        public abstract void bookmarkNodeChildrenReordered(BookmarkNode bookmarkNode);

        @InvokedByNative
        public abstract void bookmarkNodeMoved(BookmarkNode bookmarkNode, int i, BookmarkNode bookmarkNode2, int i2);

        @InvokedByNative
        public abstract void bookmarkNodeRemoved(BookmarkNode bookmarkNode, int i, BookmarkNode bookmarkNode2);

        /**
         * These two batch callbacks have empty defaults, so subclasses override them only when
         * needed; the other callbacks are abstract and must be implemented.
         */
        @InvokedByNative
        public void extensiveBookmarkChangesBeginning() {
        }

        @InvokedByNative
        public void extensiveBookmarkChangesEnded() {
        }
    }
}
