/*
 * Static wrappers pass suggestion-manager lookup, empty suggestion-manager creation and library
 * initialization through to native methods. initContext is the exception: it hands the Context to
 * Chromium's ContextUtils instead.
 */
package com.opera.android;

import android.content.Context;

import com.opera.android.autocomplete.NativeSuggestionManager;

import org.chromium.base.ContextUtils;

import unnamed.UsedByNative;

/** Entry points into the native library. */
@UsedByNative
public class NativeMini {
    private static native NativeSuggestionManager nativeGetSuggestionManager();
    private static native NativeSuggestionManager nativeCreateEmptySuggestionManager();

    private static native boolean nativeInitLibrary(String libraryPath);


    public static NativeSuggestionManager getSuggestionManager() {
        return nativeGetSuggestionManager();
    }

    public static NativeSuggestionManager createEmptySuggestionManager() {
        return nativeCreateEmptySuggestionManager();
    }

    public static void initContext(Context context) {
        ContextUtils.initApplicationContext(context);
    }

    public static boolean initLibrary(String libraryPath) {
        // Returns the native result unchanged, so callers get false straight from the native side.
        return nativeInitLibrary(libraryPath);
    }
}
