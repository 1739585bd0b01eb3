package unnamed;

import android.content.Context;

/**
 * Hands a sync invalidation pushed by the server to the sync engine, which listens on the
 * EventBus (it posts its own status there too).
 */
public class SyncInvalidationHandler {
    /** The invalidation data as pushed; null when the push named none. */
    public static class InvalidationEvent {
        public final String data;

        InvalidationEvent(String data) {
            this.data = data;
        }
    }

    public static void handleInvalidation(Context context, String data) {
        EventBus.post(new InvalidationEvent(data));
    }
}
