package unnamed;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;

/** Dimensions that follow the configuration. */
public class DimensionUtils {
    public static void onConfigurationChanged(Resources resources, Configuration newConfig) {
        DensityUtils.refresh();
    }

    /** The view and all its ancestors are visible. */
    public static boolean isVisible(View view) {
        return view.isShown();
    }

    public static int dpToPx(float dp, Resources resources) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics()));
    }
}
