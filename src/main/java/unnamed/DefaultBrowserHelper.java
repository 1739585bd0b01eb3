package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;

/** Finds the default browser and opens the system screens that change it. */
public class DefaultBrowserHelper {
    /** What opens a web link by default: a browser, or the system's chooser when none is set. */
    public static ResolveInfo getDefaultBrowserInfo(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        return context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
    }

    /** Only the user can clear another app's defaults: opens that app's settings screen. */
    public static void clearDefaultBrowser(String packageName) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName));
        AppCore.getContext().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void openDefaultBrowserSettings(Context context) {
        context.startActivity(new Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS));
    }
}
