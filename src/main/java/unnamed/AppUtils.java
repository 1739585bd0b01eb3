package unnamed;

import android.app.Application;
import android.content.SharedPreferences;

import java.io.Closeable;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Future;

/** App-wide state flags and small helpers. */
public class AppUtils {
    public static volatile boolean initialized;
    public static Application application;
    public static boolean servicesStarted;
    public static volatile boolean settingsLoaded;
    public static Future<?> firstLaunchTask;

    public static void onSettingsLoaded() {
        settingsLoaded = true;
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    /** Stores the set, or removes the key for a null set. */
    public static SharedPreferences.Editor putStringSet(SharedPreferences.Editor editor, String key, Set<String> set) {
        return set == null ? editor.remove(key) : editor.putStringSet(key, new HashSet<>(set));
    }

    public static Set<String> getStringSet(SharedPreferences prefs, String key) {
        Set<String> set = prefs.getStringSet(key, null);
        return set == null ? null : new HashSet<>(set);
    }

    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    public static String formatNumber(int number) {
        return NumberFormat.getIntegerInstance().format(number);
    }
}
