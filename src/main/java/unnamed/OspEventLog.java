package unnamed;

import android.content.SharedPreferences;

import java.util.Map;

/** The usage events recorded since the last stats upload, counted by name. */
public class OspEventLog {
    private static final String PREFIX = "event.";

    public static synchronized void record(String event) {
        SharedPreferences prefs = AppCore.getPreferences(PrefsFile.OSP_STATS);
        prefs.edit().putInt(PREFIX + event, prefs.getInt(PREFIX + event, 0) + 1).commit();
    }

    /** Adds the recorded counts to the map and clears them from the log. */
    static synchronized void drainTo(Map<String, Integer> counts) {
        SharedPreferences prefs = AppCore.getPreferences(PrefsFile.OSP_STATS);
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (entry.getKey().startsWith(PREFIX)) {
                String event = entry.getKey().substring(PREFIX.length());
                Integer count = counts.get(event);
                counts.put(event, (count == null ? 0 : count) + (Integer) entry.getValue());
                editor.remove(entry.getKey());
            }
        }
        editor.commit();
    }
}
