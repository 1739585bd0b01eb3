/*
 * Gives native code the Android release string through a method it calls, and declares a native
 * call that returns the product name and version for the user agent.
 */
package com.opera.android.net;

import android.os.Build;

import unnamed.CalledByNative;
import unnamed.UsedByNative;

@UsedByNative
public class VersionInfo {
    @CalledByNative
    private static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    private static native String nativeProductNameAndVersionForUserAgent();
}
