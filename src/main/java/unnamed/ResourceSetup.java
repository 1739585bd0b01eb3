package unnamed;

import android.content.res.Resources;

/** Reads what the app needs from its resources once at start. */
public class ResourceSetup {
    public static void apply(Resources resources) {
        DensityUtils.displayMetrics = resources.getDisplayMetrics();
    }
}
