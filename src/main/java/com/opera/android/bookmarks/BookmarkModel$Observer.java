package com.opera.android.bookmarks;

import unnamed.InvokedByNative;

/**
 * Receives callbacks from native code. nativePtr stays 0 until addObserver stores the handle.
 */
public abstract class BookmarkModel$Observer {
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
     * The extensive-change pair has empty defaults, so subclasses may ignore them. The other
     * callbacks must be implemented.
     */
    @InvokedByNative
    public void extensiveBookmarkChangesBeginning() {
    }

    @InvokedByNative
    public void extensiveBookmarkChangesEnded() {
    }

    /**
     * Returns nptr unchanged so the caller can use the value in the same expression.
     */
    protected static long setNativePtr(BookmarkModel$Observer obs, long nptr) {
        obs.nativePtr = nptr;
        return nptr;
    }
}
