/*
 * Base class for suggestion providers that native code drives. Native code calls query and cancel
 * on a subclass and gets a Java QueryCallback for a native callback pointer from createCallback.
 * runCallback and destroyCallback pass that pointer back to native code, either to deliver a
 * Suggestion array or to release the callback.
 */
package com.opera.android.autocomplete;

import unnamed.CalledFromNative;
import unnamed.NativeQueryCallback;
import unnamed.UsedByNative;

@UsedByNative
public abstract class NativeSuggestionProvider
{
    @CalledFromNative public abstract void query(String query,
                                          boolean allowPartialResult,
                                          String tag,
                                          NativeSuggestionManager.QueryCallback callback);
    @CalledFromNative public abstract void cancel();

    /**
     * Wraps the native callback pointer in a NativeQueryCallback, so a provider can answer through
     * the Java interface.
     */
    @CalledFromNative public static NativeSuggestionManager.QueryCallback createCallback(
            long nativeCallbackPtr) {
        return new NativeQueryCallback(nativeCallbackPtr);
    }

    public static void runCallback(long nativeCallbackPtr, Suggestion[] result) {
        nativeRunCallback(nativeCallbackPtr, result);
    }

    public static void destroyCallback(long nativeCallbackPtr) {
        nativeDestroyCallback(nativeCallbackPtr);
    }

    private static native void nativeDestroyCallback(long nativeCallbackPtr);

    private static native void nativeRunCallback(long nativeCallbackPtr, Suggestion[] result);
}
