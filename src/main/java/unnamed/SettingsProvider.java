/*
 * Creates one SettingsManager on first request and returns that same instance afterwards;
 * synchronized so two threads cannot each build one.
 */
package unnamed;

import com.opera.android.settings.SettingsManager;

/** Holds the one settings object. */
public class SettingsProvider {
    private static SettingsManager settingsManager;

    public static synchronized SettingsManager getSettingsManager() {
        if (settingsManager == null) {
            settingsManager = new SettingsManager();
        }
        return settingsManager;
    }
}
