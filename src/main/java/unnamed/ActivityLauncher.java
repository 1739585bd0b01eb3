/*
 * Builds an ACTION_VIEW intent for the URL with its title, optional referrer, toolbar colour and
 * extras, and starts it from the fragment with the given options.
 */
package unnamed;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/** Opens a page in the activity that views it, with its title, referrer and toolbar colour. */
public class ActivityLauncher {
    /**
     * The Custom Tabs key for the toolbar colour extra.
     */
    static final String EXTRA_TOOLBAR_COLOR = "android.support.customtabs.extra.TOOLBAR_COLOR";

    public static void launch(Fragment fragment, String url, String title, String referrer,
            Integer toolbarColor, Bundle extras, Bundle options) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.putExtra(Intent.EXTRA_TITLE, title);
        if (referrer != null) {
            intent.putExtra(Intent.EXTRA_REFERRER, Uri.parse(referrer));
        }
        if (toolbarColor != null) {
            intent.putExtra(EXTRA_TOOLBAR_COLOR, toolbarColor.intValue());
        }
        if (extras != null) {
            // Added last, so an extra with the same key replaces the title, referrer or colour set
            // above.
            intent.putExtras(extras);
        }
        fragment.startActivity(intent, options);
    }
}
