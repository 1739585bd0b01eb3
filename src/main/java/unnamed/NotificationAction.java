package unnamed;

import android.content.Intent;

/** The download notices with a "download anyway" action; extraKey holds the notice's reason. */
public enum NotificationAction {
    WIFI("wifi_reason"),
    UNSAFE("unsafe_reason");

    public final String extraKey;

    NotificationAction(String extraKey) {
        this.extraKey = extraKey;
    }

    /** The notice the intent came from, or null. */
    public static NotificationAction fromIntent(Intent intent) {
        for (NotificationAction action : values()) {
            if (intent.hasExtra(action.extraKey)) {
                return action;
            }
        }
        return null;
    }
}
