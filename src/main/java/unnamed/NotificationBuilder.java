package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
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
    public final List<Notification.Action> actions = new ArrayList<>();
    private int smallIcon;
    private CharSequence contentTitle;
    private CharSequence contentText;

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

    @SuppressWarnings("deprecation")
    public Notification build() {
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(smallIcon)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentIntent(contentIntent)
                .setColor(color)
                .setCategory(category)
                .setVisibility(visibility);
        for (Notification.Action action : actions) {
            builder.addAction(action);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(CHANNEL);
        }
        return builder.build();
    }
}
