/*
 * Collects a notification's fields, some through public fields and some through chainable setters,
 * and copies them all into a platform Notification.Builder when build runs. Actions are added in
 * list order. On API 26 and later the notification is put on one fixed channel, and the platform
 * does not show notifications whose channel has not been created.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/** Gathers a notification's parts and builds it with Notification.Builder on the app's channel. */
public class NotificationBuilder {
    private static final String CHANNEL = "opera_notifications";

    private final Context context;
    public int color;
    public PendingIntent contentIntent;
    public String category;
    public int visibility;
    public Bitmap largeIcon;
    /**
     * Callers add actions straight to this list, and build adds them to the notification in this
     * order.
     */
    public final List<Notification.Action> actions = new ArrayList<>();
    private int smallIcon;
    private CharSequence contentTitle;
    private CharSequence contentText;
    private int priority;
    private PendingIntent deleteIntent;
    private boolean autoCancel;
    /**
     * The default time is taken when the builder is constructed, not when build runs, so a builder
     * kept for a while shows its creation time unless setWhen replaces it.
     */
    private long when = System.currentTimeMillis();

    public NotificationBuilder(Context context) {
        this.context = context;
    }

    public NotificationBuilder setSmallIcon(int icon) {
        smallIcon = icon;
        return this;
    }

    public NotificationBuilder setContentTitle(CharSequence title) {
        contentTitle = title;
        return this;
    }

    public NotificationBuilder setContentText(CharSequence text) {
        contentText = text;
        return this;
    }

    public NotificationBuilder setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public NotificationBuilder setDeleteIntent(PendingIntent intent) {
        deleteIntent = intent;
        return this;
    }

    public NotificationBuilder setAutoCancel(boolean autoCancel) {
        this.autoCancel = autoCancel;
        return this;
    }

    public NotificationBuilder setWhen(long when) {
        this.when = when;
        return this;
    }

    /**
     * The one-argument Builder constructor and setPriority are deprecated from API 26. Priority
     * there gives way to the channel's importance.
     */
    @SuppressWarnings("deprecation")
    public Notification build() {
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(smallIcon)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentIntent(contentIntent)
                .setColor(color)
                .setCategory(category)
                .setVisibility(visibility)
                .setLargeIcon(largeIcon)
                .setPriority(priority)
                .setDeleteIntent(deleteIntent)
                .setAutoCancel(autoCancel)
                .setWhen(when);
        for (Notification.Action action : actions) {
            builder.addAction(action);
        }
        // setChannelId exists only from API 26, so older devices skip it instead of failing on a
        // missing method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(CHANNEL);
        }
        return builder.build();
    }
}
