package unnamed;

import android.content.res.Resources;

/** The application's resources, over the base ones. */
public class WrappedResources extends Resources {
    public final Resources base;

    @SuppressWarnings("deprecation")
    public WrappedResources(Resources base) {
        super(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration());
        this.base = base;
    }
}
