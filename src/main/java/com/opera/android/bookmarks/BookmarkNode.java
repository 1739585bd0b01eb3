/*
 * Wraps one native bookmark node as a Java object that is identified by its pointer. Native code
 * creates instances through create and reads the pointer back through getPtr. Queries pass the
 * pointer to static native methods; getChild and hasAncestor wrap private ones.
 */
package com.opera.android.bookmarks;

import com.opera.android.utilities.GURL;

import unnamed.InvokedByNative;
import unnamed.NativeBound;

@NativeBound
public class BookmarkNode {
    public final long nativePtr;

    private BookmarkNode(long ptr) {
        nativePtr = ptr;
    }

    @InvokedByNative
    private static BookmarkNode create(long ptr) {
        return new BookmarkNode(ptr);
    }

    @InvokedByNative
    private long getPtr() {
        return nativePtr;
    }

    @Override
    public boolean equals(Object o) {
        // Nodes are equal when they wrap the same native pointer, matching BookmarkModel.
        return (o instanceof BookmarkNode) && ((BookmarkNode) o).nativePtr == nativePtr;
    }

    @Override
    public int hashCode() {
        // Hashes the low 32 bits of the pointer, which agrees with equals.
        return (int) nativePtr;
    }

    public final BookmarkNode getChild(int index) {
        return nativeGetChild(nativePtr, index);
    }

    public final boolean hasAncestor(BookmarkNode ancestor) {
        // Reads the ancestor's pointer before the native call, so a null ancestor throws
        // NullPointerException.
        return nativeHasAncestor(nativePtr, ancestor.nativePtr);
    }

    public static native long nativeGetDateFolderModified(long bookmarkId);

    private static native BookmarkNode nativeGetChild(long nativePtr, int index);

    public static native long nativeGetId(long nativePtr);

    private static native int nativeGetIndexOf(long nativePtr, long childPtr);

    public static native BookmarkNode nativeGetParent(long nativePtr);

    public static native int nativeGetSize(long nativePtr);

    public static native String nativeGetTitle(long nativePtr);

    public static native GURL nativeGetUrl(long nativePtr);

    private static native boolean nativeHasAncestor(long nativePtr, long ancestorPtr);

    public static native boolean nativeIsFolder(long nativePtr);
}
