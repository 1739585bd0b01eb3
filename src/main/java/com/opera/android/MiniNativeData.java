/*
 * Owns a native copy of a byte array, created in the constructor and freed in finalize, and
 * reports its size and copies its bytes into a caller's array.
 */
package com.opera.android;

import unnamed.KeepForNative;
import unnamed.MiniData;

@KeepForNative
public class MiniNativeData implements MiniData {
    /**
     * Handle returned by nativeCreate; every method passes it to native code.
     */
    private final long nativePtr;

    public MiniNativeData(byte[] data) {
        nativePtr = nativeCreate(data);
    }

    @Override
    protected void finalize() {
        nativeDestroy(nativePtr);
    }

    @Override
    public final long getSize() {
        return nativeGetSize(nativePtr);
    }

    @Override
    public final void readBytes(byte[] result) {
        nativeGetBytes(nativePtr, result);
    }

    private static native long nativeCreate(byte[] bytes);

    private static native void nativeDestroy(long ptr);

    private static native void nativeGetBytes(long ptr, byte[] result);

    private static native long nativeGetSize(long ptr);
}
