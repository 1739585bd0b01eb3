/*
 * Maps the two notification settings to a single PushNotificationMode.
 */
package unnamed;

import com.opera.android.settings.SettingsManager;

/** The user's choice of pushes, from the notification settings. */
public class PushNotificationSettings {
    public static PushNotificationMode getMode() {
        SettingsManager settings = SettingsProvider.getSettingsManager();
        // The opera_notifications flag wins: with it set, the mode is All even when news
        // notifications are off.
        if (settings.isFlagSet("opera_notifications")) return PushNotificationMode.All;
        return settings.isNewsNotificationsEnabled() ? PushNotificationMode.NewsOnly : PushNotificationMode.None;
    }
}
