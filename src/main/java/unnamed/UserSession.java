package unnamed;

import android.content.Context;
import android.text.TextUtils;

/**
 * This device's session at the news push server: it is logged in once the server took the
 * device's push token (PushInit records the upload).
 */
public class UserSession {
    private final Context context;

    private UserSession(Context context) {
        this.context = context;
    }

    public static UserSession get(Context context) {
        return new UserSession(context);
    }

    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(context.getSharedPreferences(PrefsFile.PUSH_NOTIFICATIONS.fileName,
                Context.MODE_PRIVATE).getString("uploaded_token", null));
    }
}
