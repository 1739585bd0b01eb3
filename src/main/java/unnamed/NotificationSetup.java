/*
 * On API 26 and later, creates one default-importance channel for each name in
 * SettingsManager.notificationChannels, using the name as both id and label.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.opera.android.settings.SettingsManager;

/** Creates the app's notification channels. */
public class NotificationSetup {
    public static void init() {
        // NotificationChannel does not exist before API 26, so older devices return before it is
        // used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = (NotificationManager) AppCore.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        for (String channel : SettingsManager.notificationChannels) {
            manager.createNotificationChannel(new NotificationChannel(channel, channel, NotificationManager.IMPORTANCE_DEFAULT));
        }
    }
}
