package unnamed;

import android.content.SharedPreferences;

/** Sets up pushes: the notification channels, and the token that the push service hands out. */
public class PushInit {
    private static final String TOKEN = "push_token";

    /** Creates the notification channels that pushes post to; doing it again changes nothing. */
    public static void init() {
        NotificationSetup.init();
    }

    private static SharedPreferences prefs() {
        return AppCore.getPreferences(PrefsFile.PUSH_NOTIFICATIONS);
    }

    /** Keeps a new token from the push service. */
    public static void update(String token) {
        prefs().edit().putString(TOKEN, token).apply();
    }

    /** An upstream message failed to send. */
    public static void onSendError(String messageId) {
        PushErrorLog.log("Send error", messageId);
    }
}
