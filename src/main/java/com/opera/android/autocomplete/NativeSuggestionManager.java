/*
 * Java handle for a native suggestion manager. Native code creates it through create. Java code
 * passes nativePtr to static native methods to run or cancel queries and to register providers.
 * finalize hands the pointer to nativeDestroy when the object is collected. Query results come
 * back as a Suggestion array through QueryCallback.run.
 */
package com.opera.android.autocomplete;

import unnamed.CalledFromNative;
import unnamed.UsedByNative;

@UsedByNative
public class NativeSuggestionManager
{
    /**
     * Address of the native object; every native method here takes it as its first argument.
     */
    public final long nativePtr;

    private NativeSuggestionManager(long nativePtr)
    {
        this.nativePtr = nativePtr;
    }

    public static native void nativeQuery(long nativePtr,
                                          String query,
                                          boolean allowPartialResult,
                                          QueryCallback callback);

    public static native void nativeCancel(long nativePtr);

    private static native void nativeSetAllowPartialResult(long nativePtr, boolean allow);

    private static native void nativeDestroy(long nativePtr);

    private static native void nativeAddProvider(long nativePtr,
                                         NativeSuggestionProvider provider,
                                         String type);

    @CalledFromNative
    private static NativeSuggestionManager create(long nativePtr) {
        return new NativeSuggestionManager(nativePtr);
    }

    @Override
    protected void finalize()
    {
        // Runs when the object is collected, so the native object is freed only after this Java
        // handle becomes unreachable.
        nativeDestroy(nativePtr);
    }

    public final void addProvider(NativeSuggestionProvider provider, String type) {
        nativeAddProvider(nativePtr, provider, type);
    }

    public interface QueryCallback
    {
        @CalledFromNative
        void run(Suggestion[] result);
    }
}
