package unnamed;

import android.util.Log;

/** A request that the news server push notifications to this device; it hears the server's answer. */
public class NotificationRequest implements ResultCallback<Boolean> {
    @Override
    public void onResult(Boolean success) {
        if (!success) Log.w("NotificationRequest", "The news server did not take the push request");
    }
}
