package unnamed;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.opera.android.MiniActivity;
import com.opera.android.R;
import com.opera.android.notifications.NotificationGcmIntentService;

/**
 * The Facebook bar: a lasting notification that counts the Facebook notifications not yet
 * looked at. Its button opens them in the browser.
 */
public class FbBarManager {
    private static final String TAG = "FbBar";
    private static final String UNREAD = "bar_unread";
    private static final String NOTIFICATIONS_URL = "https://m.facebook.com/notifications";

    private static SharedPreferences prefs() {
        return AppCore.getPrefs(PrefsFile.FACEBOOK_NOTIFICATIONS);
    }

    /** The bar is active while Facebook notifications wait unread. */
    public static boolean isActive() {
        return prefs().getInt(UNREAD, 0) > 0;
    }

    public static void show() {
        Context context = AppCore.getContext();
        Intent click = new Intent("notification.bar.button.click", Uri.parse(NOTIFICATIONS_URL))
                .setClass(context, NotificationGcmIntentService.class);
        NotificationBuilder builder = new NotificationBuilder(context).setSmallIcon(R.drawable.ic_stat_fb)
                .setContentTitle(context.getString(R.string.facebook_notification, context.getString(R.string.name_facebook)))
                .setContentText(String.valueOf(prefs().getInt(UNREAD, 0)));
        builder.contentIntent = PendingIntent.getService(context, 0, click,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.category = android.app.Notification.CATEGORY_SOCIAL;
        android.app.Notification bar = builder.build();
        bar.flags |= android.app.Notification.FLAG_ONGOING_EVENT;
        manager(context).notify(TAG, 0, bar);
    }

    /** A Facebook notification arrived; the picture, where there is one, is not used by the bar. */
    public static void onReceived(Context context, String type, String picturePath) {
        prefs().edit().putInt(UNREAD, prefs().getInt(UNREAD, 0) + 1).apply();
        show();
    }

    /** The user opened a Facebook notification: nothing waits unread any more. */
    public static void onOpened(Context context, String type) {
        prefs().edit().remove(UNREAD).apply();
        manager(context).cancel(TAG, 0);
    }

    public static void handleButtonClick(Context context, Intent intent) {
        onOpened(context, null);
        AppCore.ensureInit();
        context.startActivity(new Intent(context, MiniActivity.class).setData(intent.getData())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private static NotificationManager manager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
