package unnamed;

import android.util.Log;

/** The log of push failures. */
public class PushErrorLog {
    public static void log(String message, String detail) {
        Log.w("PushErrorLog", message + " [" + detail + "]");
    }
}
