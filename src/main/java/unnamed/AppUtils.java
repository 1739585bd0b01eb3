package unnamed;

import android.app.Application;
import android.content.res.ColorStateList;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.opera.android.hub.internal.cricket.videosapi.OperaVideoApi;
import android.util.Log;
import org.json.JSONArray;
import org.json.JSONException;

import java.io.Closeable;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Future;

/** App-wide state flags and small helpers. */
public class AppUtils {
    public static volatile boolean initialized;
    public static Application application;
    public static boolean servicesStarted;
    public static volatile boolean settingsLoaded;
    public static Future<?> firstLaunchTask;
    private static CricketManager cricketManager;

    /** Makes sure the app has started before a screen uses it. */
    public static void init() {
        AppCore.ensureInit();
    }

    /** The nearest direction-aware view at or above the view. */
    public static DirectionAware getDirectionAware(View view) {
        for (Object v = view; v instanceof View; v = ((View) v).getParent()) {
            if (v instanceof DirectionAware) {
                return (DirectionAware) v;
            }
        }
        return null;
    }

    public static void applyColor(View view, int color) {
        view.setBackgroundTintList(ColorStateList.valueOf(color));
    }

    /** The layout direction lists lay out by: View.LAYOUT_DIRECTION_LTR or RTL. */
    public static int getLayoutDirection(View list) {
        return list.getLayoutDirection();
    }

    /** Passes the private (selected) state on to the selection-aware views below the view. */
    public static void propagateSelectedState(View view, boolean selected) {
        if (!(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof SelectionAware) {
                ((SelectionAware) child).setExtraState(selected);
            } else {
                propagateSelectedState(child, selected);
            }
        }
    }

    public static boolean isPressed(View view) {
        return view.isPressed();
    }

    /** Passes the view's direction on to the direction-aware views below it. */
    public static void applyDirection(View view) {
        if (!(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof DirectionAware) {
                ((DirectionAware) child).onDirectionChanged(view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL);
            } else {
                applyDirection(child);
            }
        }
    }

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

    /** null becomes "". */
    public static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /** Whether a Facebook user is signed in: the sign-in keeps the user's id, else 0. */
    public static boolean isLoggedIn() {
        return getCurrentUserId() != 0;
    }

    public static long getCurrentUserId() {
        return AppCore.getPrefs(PrefsFile.FACEBOOK_NOTIFICATIONS).getLong("user_id", 0);
    }

    /** Stores the strings in their order. */
    public static SharedPreferences.Editor saveStringList(SharedPreferences.Editor editor, String key, Collection<String> list) {
        return editor.putString(key, new JSONArray(list).toString());
    }

    /** The strings stored by saveStringList, or null. */
    public static List<String> loadStringList(SharedPreferences prefs, String key) {
        String json = prefs.getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(json);
            List<String> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
            return list;
        } catch (JSONException e) {
            return null;
        }
    }

    /** The action that opens the URI, or null when it names none. */
    public static UriAction parseUriAction(String uri, Bundle extras) {
        Uri parsed = Uri.parse(uri);
        return parsed.getScheme() == null ? null : new UriAction(parsed, extras);
    }

    /**
     * An Appboy push's data in the form PushNotificationParser reads: its strings, with Appboy's
     * title "t", alert "a" and "uri" as "title", "text" and "url".
     */
    public static Bundle toPushBundle(Bundle extras) {
        Bundle push = new Bundle();
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value instanceof String) push.putString(key, (String) value);
        }
        String[][] names = {{"t", "title"}, {"a", "text"}, {"uri", "url"}};
        for (String[] name : names) {
            if (!push.containsKey(name[1]) && push.containsKey(name[0])) push.putString(name[1], push.getString(name[0]));
        }
        return push;
    }

    public static Bundle copyBundle(Bundle bundle) {
        return new Bundle(bundle);
    }

    public static String formatNumber(int number) {
        return NumberFormat.getIntegerInstance().format(number);
    }

    public static synchronized CricketManager getCricketManager(Context context) {
        if (cricketManager == null) {
            NetworkRequestExecutor executor = new NetworkRequestExecutor();
            cricketManager = new CricketManager(new OperaVideoApi(new TokenProvider(executor), executor));
        }
        return cricketManager;
    }

    /** Tracks the event: posts it on the EventBus. */
    public static void sendEvent(Context context, AnalyticsEvent event) {
        EventBus.post(event);
    }

    public static boolean isValidIndex(int index, List<?> list) {
        return list != null && index >= 0 && index < list.size();
    }

    /** Logs a media that failed to play. */
    public static void reportMediaError(Context context, MediaType type, TrackEntry media, String error) {
        Log.w("Media", type + " " + media.getUrl() + ": " + error);
    }

    /** Counts the taps on "download anyway" in the general preferences. */
    public static void trackDownloadAnyway() {
        SharedPreferences prefs = AppCore.getPreferences(PrefsFile.GENERAL);
        prefs.edit().putInt("download_anyway", prefs.getInt("download_anyway", 0) + 1).apply();
    }
}
