/*
 * Wraps a native pickle buffer that is reachable only through the long handle nativePtr. The
 * constructors create either an empty buffer or one filled from a byte array, and the instance
 * write methods append values to it. Reading uses a separate native iterator handle: initIterator
 * on a pickle pointer, then skip or copy calls in the same order and types the fields were
 * written, then destroyIterator. Each copy stores its value into a caller-supplied native register
 * handle. This class never calls nativeDestroy itself, so freeing the buffer is left to the holder
 * of the pointer.
 */
package com.opera.android.browser.webview.state;

import unnamed.UsedByNative;

@UsedByNative
public class Pickle {

    /**
     * Fixed for the object's lifetime and passed to every native call on this buffer.
     */
    public final long nativePtr;

    /**
     * Static form of reading the field, for callers that hold a Pickle but want the raw handle.
     */
    public static long getNativePtr(Pickle obj) {
        return obj.nativePtr;
    }

    public Pickle() {
        nativePtr = nativeInit();
    }

    public Pickle(byte[] data) {
        // Passing data.length makes the native side take the whole array; a null array throws
        // NullPointerException before any native call.
        nativePtr = nativeInitFromData(data, data.length);
    }

    /**
     * Takes a raw pickle pointer such as nativePtr, not a Pickle; the returned handle must later
     * go to destroyIterator.
     */
    public static long initIterator(long fromPickle) {
        return nativeIteratorInit(fromPickle);
    }

    public static void destroyIterator(long iterator) {
        nativeIteratorDestroy(iterator);
    }

    /**
     * The skip methods advance the iterator without copying, so each one must match the type
     * stored at the current position.
     */
    public static void skipInt(long iterator) {
        nativeIteratorSkipInt(iterator);
    }

    public static void skipString(long iterator) {
        nativeIteratorSkipString(iterator);
    }

    public static void skipUInt32(long iterator) { nativeIteratorSkipUInt32(iterator); }


    /**
     * The copy methods read the next value and write it into the native register that toRegister
     * points at.
     */
    public static void copyInt(long iterator, long toRegister) {
        nativeIteratorCopyInt(iterator, toRegister);
    }

    public static void copyString(long iterator, long toRegister) {
        nativeIteratorCopyString(iterator, toRegister);
    }

    public static void copyBool(long iterator, long toRegister) {
        nativeIteratorCopyBool(iterator, toRegister);
    }

    public static void copyData(long iterator, long toRegister) {
        nativeIteratorCopyData(iterator, toRegister);
    }

    public static void copyString16(long iterator, long toRegister) {
        nativeIteratorCopyString16(iterator, toRegister);
    }

    public static void copyInt64(long iterator, long toRegister) {
        nativeIteratorCopyInt64(iterator, toRegister);
    }

    public final void writeString(String val) {
        nativeWriteString(nativePtr, val);
    }

    public final void writeInt(int val) {
        nativeWriteInt(nativePtr, val);
    }

    public final void writeBool() {
        nativeWriteBool(nativePtr, false);
    }

    /**
     * These public natives work on a raw pointer, so callers can write int64, uint32, string16 or
     * byte values and read back the data or payload, none of which have instance wrappers here.
     */
    public static native void nativeDestroy(long nativePtr);
    public static native void nativeWriteBytes(long nativePtr, byte[] data, int size);
    public static native void nativeWriteInt64(long nativePtr, long val);
    public static native void nativeWriteUInt32(long nativePtr, int val);
    private static native void nativeWriteString(long nativePtr, String val);
    private static native void nativeWriteInt(long nativePtr, int val);
    private static native void nativeWriteBool(long nativePtr, boolean val);
    private static native long nativeInit();
    public static native void nativeWriteString16(long nativePtr, String val);
    public static native byte[] nativeGetData(long nativePtr);
    public static native byte[] nativeGetPayload(long nativePtr);
    private static native long nativeInitFromData(byte[] data, int size);
    private static native long nativeIteratorInit(long fromPickle);
    private static native void nativeIteratorDestroy(long iterator);
    private static native void nativeIteratorSkipInt(long iterator);
    private static native void nativeIteratorSkipString(long iterator);
    private static native void nativeIteratorSkipUInt32(long iterator);
    private static native void nativeIteratorCopyInt(long iterator, long toRegister);
    private static native void nativeIteratorCopyString(long iterator, long toRegister);
    private static native void nativeIteratorCopyBool(long iterator, long toRegister);
    private static native void nativeIteratorCopyData(long iterator, long toRegister);
    private static native void nativeIteratorCopyString16(long iterator, long toRegister);
    private static native void nativeIteratorCopyInt64(long iterator, long toRegister);
}
