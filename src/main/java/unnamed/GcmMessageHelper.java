package unnamed;

import android.content.Context;
import android.content.Intent;

/** Reads GCM messages. */
public class GcmMessageHelper {
    /** GCM needs no set-up to read a message: everything is in the intent. */
    public static void init(Context context) {
    }

    /** The message's type: "gcm" for a plain message, else GCM's "message_type" extra. */
    public static String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type == null ? "gcm" : type;
    }
}
