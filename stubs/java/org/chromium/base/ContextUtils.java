package org.chromium.base;

import android.content.Context;

/**
 * Stand-in for Chromium's ContextUtils, under the shrunk name that the app calls: it keeps the
 * application context for the native library.
 */
public class ContextUtils {
    private static Context applicationContext;

    public static void a(Context context) {
        applicationContext = context;
    }
}
