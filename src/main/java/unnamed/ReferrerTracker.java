package unnamed;

import android.content.Context;
import android.content.Intent;

/** The install campaign for analytics: tracks the referrer of the store's install broadcast. */
public class ReferrerTracker {
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer != null) {
            Analytics.track("referrer:" + referrer);
        }
    }
}
