package unnamed;

import android.content.res.Configuration;
import android.content.res.Resources;

/** Dimensions that follow the configuration. */
public class DimensionUtils {
    public static void onConfigurationChanged(Resources resources, Configuration newConfig) {
        DensityUtils.refresh();
    }
}
