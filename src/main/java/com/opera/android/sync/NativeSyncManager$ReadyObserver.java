package com.opera.android.sync;

import unnamed.CalledByNative;

public abstract class NativeSyncManager$ReadyObserver
{
    /**
     * Native registration handle. It is 0 while unregistered and is set and cleared by
     * NativeSyncManager.
     */
    long nativePointer;

    protected NativeSyncManager$ReadyObserver()
    {
    }

    /**
     * Invoked from native code once sync is ready.
     */
    @CalledByNative
    public abstract void syncIsReady();
}
