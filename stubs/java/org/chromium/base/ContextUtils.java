package org.chromium.base;

import android.content.Context;

/**
 * Stand-in for Chromium's ContextUtils (not served by any registry): it keeps the application
 * context for the native library.
 */
public class ContextUtils {
    private static Context applicationContext;

    public static void initApplicationContext(Context context) {
        applicationContext = context;
    }
}
