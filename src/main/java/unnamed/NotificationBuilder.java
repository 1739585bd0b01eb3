package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

/** Builds a notification; the fields are set directly, the rest through the setters. */
public class NotificationBuilder {
    private final Notification.Builder builder;
    public String category;
    public PendingIntent contentIntent;
    public Bitmap largeIcon;

    public NotificationBuilder(Context context) {
        builder = new Notification.Builder(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId("opera_notifications");
        }
    }

    public NotificationBuilder setPriority(int priority) {
        builder.setPriority(priority);
        return this;
    }

    public NotificationBuilder setSmallIcon(int icon) {
        builder.setSmallIcon(icon);
        return this;
    }

    public NotificationBuilder setContentTitle(CharSequence title) {
        builder.setContentTitle(title);
        return this;
    }

    public NotificationBuilder setContentText(CharSequence text) {
        builder.setContentText(text);
        return this;
    }

    public NotificationBuilder setDeleteIntent(PendingIntent intent) {
        builder.setDeleteIntent(intent);
        return this;
    }

    public NotificationBuilder setAutoCancel(boolean autoCancel) {
        builder.setAutoCancel(autoCancel);
        return this;
    }

    public NotificationBuilder setWhen(long when) {
        builder.setWhen(when);
        return this;
    }

    public Notification build() {
        return builder.setCategory(category).setContentIntent(contentIntent).setLargeIcon(largeIcon).build();
    }
}
