package unnamed;

import android.content.Context;
import android.os.Process;

/** Decides which media browser clients may browse the app's media: the system and the app itself. */
public class ClientValidator {
    private final String ownPackage;

    public ClientValidator(Context context) {
        ownPackage = context.getPackageName();
    }

    public boolean isCallerAllowed(Context context, String packageName, int uid) {
        if (uid == Process.SYSTEM_UID) {
            return true;
        }
        return uid == Process.myUid() && ownPackage.equals(packageName);
    }
}
