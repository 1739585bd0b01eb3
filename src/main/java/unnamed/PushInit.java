package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.opera.android.news.newsfeed.internal.NewsPushUploaderService;

import java.util.UUID;

/**
 * Sets up pushes: the notification channels, the token that the push service hands out, and the
 * push server's knowledge of that token and of this install's log token. The tokens and what was
 * last uploaded are kept in the push preferences.
 */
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

    public static boolean isEnabled() {
        return SettingsProvider.getSettingsManager().isPushEnabled();
    }

    /** Uploads the tokens, once the network is there, unless the server has them already. */
    public static void start(Context context) {
        SharedPreferences prefs = prefs();
        if (!TextUtils.equals(getToken(), prefs.getString("uploaded_token", null))
                || !getLogToken().equals(prefs.getString("uploaded_log_token", null))) {
            NewsPushUploaderService.uploadWhenConnected(context);
        }
    }

    /** The push token that the push service gave this device, or null before it gave one. */
    public static String getToken() {
        return prefs().getString(TOKEN, null);
    }

    /** The id that this install's push log goes under at the push server, made on first use. */
    public static synchronized String getLogToken() {
        String token = prefs().getString("log_token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs().edit().putString("log_token", token).apply();
        }
        return token;
    }

    /** Records that the server took the push token, with the time (elapsed realtime) it was sent. */
    public static void recordUpload(String token, long time) {
        prefs().edit().putString("uploaded_token", token).putLong("upload_time", time).apply();
    }

    public static void recordLogUpload(String logToken, long time) {
        prefs().edit().putString("uploaded_log_token", logToken).putLong("log_upload_time", time).apply();
    }
}
