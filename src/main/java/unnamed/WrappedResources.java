package unnamed;

import android.content.res.Resources;

/** The application's resources, over the base ones. */
public class WrappedResources extends Resources {
    @SuppressWarnings("deprecation")
    public WrappedResources(Resources base) {
        super(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration());
    }
}
