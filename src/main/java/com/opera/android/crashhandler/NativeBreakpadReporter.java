/*
 * Connects Java to a native crash reporter: the constructor creates a native object whose handle
 * is freed in finalize, and the static methods pass calls straight to native code. Subclasses
 * supply uploadDumps and getCrashDumpsDirectory, which native code calls back.
 */
package com.opera.android.crashhandler;

import unnamed.CalledFromNative;
import unnamed.KeepForNative;

@KeepForNative
public abstract class NativeBreakpadReporter {
	/**
	 * Native handle from nativeInit; it is passed to nativeDestroy when the object is finalized.
	 */
	private final long nativeHandle;

	protected NativeBreakpadReporter(boolean enableBreakpad) {
		this.nativeHandle = nativeInit(enableBreakpad);
	}

	@Override
	protected void finalize() {
		// Runs only when the garbage collector finalizes the object, so the time of release is not
		// fixed.
		nativeDestroy(nativeHandle);
	}

    public static void reportJavaException(Throwable throwable) {
        nativeReportJavaException(throwable);
    }

	public static void initBreakpad(String dataDir) {
        nativeInitBreakpad(dataDir);
    }

    /**
     * Returns whether the native side has a stored exception.
     */
    protected static native boolean nativeHasStoredException();

    @CalledFromNative
    protected abstract void uploadDumps();

    @CalledFromNative
    protected abstract String getCrashDumpsDirectory();

    private native long nativeInit(boolean enableNativeHandler);

    private static native void nativeInitBreakpad(String dataDir);

    private static native void nativeDestroy(long handle);

    private static native void nativeReportJavaException(Throwable throwable);
}
