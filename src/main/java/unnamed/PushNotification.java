package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.opera.android.settings.SettingsManager;

/**
 * A push notification as PushNotificationParser reads it from the push's data. Two pushes are
 * equal when they would post under the same tag and id, so one replaces the other.
 */
public class PushNotification {
    /** The push's data, kept so that the push can be stored and read again. */
    public final Bundle data;
    public final int id;
    public final boolean reportStats;
    public final DisplayCondition displayCondition;
    public final PushOrigin origin;
    public final NewsBackend backend;
    public final String title;
    public final String text;
    public final String url;
    public final String type;
    public final boolean silent;
    /** Set before posting, when removing the notification must reach PushNotificationService. */
    public PendingIntent deleteIntent;
    private final Context context;

    PushNotification(Context context, Bundle data, int id, boolean reportStats,
            DisplayCondition displayCondition, PushOrigin origin, NewsBackend backend, String title,
            String text, String url, String type, boolean silent) {
        this.context = context.getApplicationContext();
        this.data = data;
        this.id = id;
        this.reportStats = reportStats;
        this.displayCondition = displayCondition;
        this.origin = origin;
        this.backend = backend;
        this.title = title;
        this.text = text;
        this.url = url;
        this.type = type;
        this.silent = silent;
    }

    public boolean isNews() {
        return origin == PushOrigin.NEWSFEED || backend != null;
    }

    public int getStatsOrigin() {
        return origin == null ? -1 : origin.id;
    }

    public String getStatsType() {
        return type;
    }

    /** NEWSFEED origin outranks any backend, and any backend outranks the other origins. */
    public NotifySurface getSurface() {
        if (origin == PushOrigin.NEWSFEED) return NotifySurface.NEWSFEED;
        if (backend != null) return backend == NewsBackend.Discover ? NotifySurface.DISCOVER : NotifySurface.NEWS;
        if (origin == PushOrigin.APPBOY) return NotifySurface.APPBOY;
        if (origin == PushOrigin.FIREBASE) return NotifySurface.FIREBASE;
        return NotifySurface.OTHER;
    }

    /** A silent push only updates state; it is never shown. */
    public boolean isSilent() {
        return silent;
    }

    /** The notification channel the push posts to. */
    public String getChannel() {
        return isNews() ? "news_notifications" : "opera_notifications";
    }

    /** Whether the user lets notifications of this kind show. */
    public boolean canShow() {
        SettingsManager settings = SettingsProvider.getSettingsManager();
        return isNews() ? settings.isNewsNotificationsEnabled() : settings.isFlagSet("opera_notifications");
    }

    public String getTag() {
        return isNews() ? "news" : "push";
    }

    /** The notification: opening it views the push's link in the app. */
    public Notification.Builder createNotificationBuilder() {
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(context.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setOnlyAlertOnce(isNews())
                .setContentIntent(PendingIntent.getActivity(context, IntentUtils.nextRequestCode(), open,
                        PendingIntent.FLAG_IMMUTABLE))
                .setDeleteIntent(deleteIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(getChannel());
        }
        return builder;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PushNotification && ((PushNotification) o).id == id
                && ((PushNotification) o).getTag().equals(getTag());
    }

    @Override
    public int hashCode() {
        return 31 * id + getTag().hashCode();
    }
}
