package unnamed;

import android.content.Context;
import android.os.Build;

import java.io.File;

/** Where the app keeps its data. */
public class DataDirectories {
    public static String getDataDirectory(Context context) {
        return context.getApplicationInfo().dataDir;
    }

    /** The data directory of the given package, beside this app's own. */
    public static String getPackageDataDirectory(Context context, String packageName) {
        return new File(new File(getDataDirectory(context)).getParentFile(), packageName).getPath();
    }

    /** True when running on the test host instead of a device. */
    public static boolean isTestEnvironment() {
        return "robolectric".equals(Build.FINGERPRINT);
    }
}
