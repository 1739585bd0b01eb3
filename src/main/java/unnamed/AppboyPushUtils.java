package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/** Tells Appboy pushes apart: Appboy marks its pushes with the extra "_ab". */
public class AppboyPushUtils {
    public static boolean isAppboyPush(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        return extras != null && extras.containsKey("_ab");
    }

    /** A silent push that Appboy sends to learn whether the app is still installed. */
    public static boolean isTrackingPush(Bundle extras) {
        Bundle extra = extras == null ? null : extras.getBundle("extra");
        return extra != null && extra.containsKey("appboy_uninstall_tracking");
    }

    /** Whether the push carries a notification for Appboy to show: a title "t" or an alert "a". */
    public static boolean hasNotificationPayload(Intent intent) {
        return intent.getStringExtra("t") != null || intent.getStringExtra("a") != null;
    }
}
