package unnamed;

import android.content.Intent;

import java.util.concurrent.atomic.AtomicInteger;

/** Helpers for intents that come from outside the app. */
public class IntentUtils {
    private static final AtomicInteger requestCode = new AtomicInteger();

    /**
     * Reads the extras once so that a malformed or foreign parcel fails here, and drops them if
     * it does, instead of failing later in the code that reads them.
     */
    public static Intent sanitize(Intent intent) {
        try {
            intent.hasExtra("");
        } catch (RuntimeException e) {
            intent.replaceExtras((android.os.Bundle) null);
        }
        return intent;
    }

    /** The action of the sanitized intent. */
    public static String getAction(Intent intent) {
        return sanitize(intent).getAction();
    }

    /** A request code no other PendingIntent of this process has used. */
    public static int nextRequestCode() {
        return requestCode.incrementAndGet();
    }
}
