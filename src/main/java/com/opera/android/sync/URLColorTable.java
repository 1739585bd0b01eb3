/*
 * Java handle to a native colour table built from a byte array; the table lives on the native side
 * and is addressed through nativePointer. finalize releases it when the object is collected, and
 * lookupColor wraps each native result in a new UrlColor.
 */
package com.opera.android.sync;

import unnamed.UrlColor;
import unnamed.UsedByNative;

@UsedByNative
public class URLColorTable {
    private final long nativePointer;

    public URLColorTable(byte[] data, int ignoredAlphaThreshold) {
        nativePointer = nativeCreate(data, ignoredAlphaThreshold);
    }

    @Override
    protected void finalize() {
        nativeDestroy(nativePointer);
    }

    public final UrlColor lookupColor(String faviconUrl) {
        return new UrlColor(nativeLookupColorForUrl(nativePointer, faviconUrl));
    }


    private static native long nativeCreate(byte[] data, int ignoredAlphaThreshold);

    private static native void nativeDestroy(long nativePointer);

    /**
     * Returns an int array that the UrlColor constructor interprets.
     */
    private static native int[] nativeLookupColorForUrl(long nativePointer, String url);

}
