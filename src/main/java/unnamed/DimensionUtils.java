package unnamed;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.TypedValue;

/** Dimensions that follow the configuration. */
public class DimensionUtils {
    public static void onConfigurationChanged(Resources resources, Configuration newConfig) {
        DensityUtils.refresh();
    }

    public static int dpToPx(float dp, Resources resources) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics()));
    }
}
