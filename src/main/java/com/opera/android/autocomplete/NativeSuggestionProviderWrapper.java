/*
 * Provider object that owns a native pointer handed to it by wrap. finalize destroys that native
 * object unless release has already taken the pointer back and zeroed the field. query answers at
 * once with an empty array, and cancel does nothing.
 */
package com.opera.android.autocomplete;

import unnamed.CalledFromNative;
import unnamed.UsedByNative;

@UsedByNative
class NativeSuggestionProviderWrapper extends NativeSuggestionProvider
{
    private long nativePtr;

    private static native void nativeDestroy(long nativePtr);

    @CalledFromNative
    public static NativeSuggestionProvider wrap(long nativePtr) {
        return new NativeSuggestionProviderWrapper(nativePtr);
    }

    private NativeSuggestionProviderWrapper(long nativePtr) {
        this.nativePtr = nativePtr;
    }

    @Override
    protected void finalize() {
        // Zero means release has moved ownership out, so nothing is destroyed here.
        if (nativePtr != 0)
            nativeDestroy(nativePtr);
    }

    @Override
    public void query(String query,
                      boolean allowPartialResult,
                      String tag,
                      NativeSuggestionManager.QueryCallback callback) {
        callback.run(new Suggestion[0]);
    }

    @Override
    public void cancel() {
    }

    @CalledFromNative
    public long release() {
        long ptr = nativePtr;
        nativePtr = 0;
        return ptr;
    }
}
