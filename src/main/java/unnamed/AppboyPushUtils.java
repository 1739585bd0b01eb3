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

    /** Whether the push carries a notification for Appboy to show: a title "t" or an alert "a". */
    public static boolean hasNotificationPayload(Intent intent) {
        return intent.getStringExtra("t") != null || intent.getStringExtra("a") != null;
    }
}
