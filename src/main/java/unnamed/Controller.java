package unnamed;

import android.content.Context;
import android.view.View;

/** Builds the screen's main content once startup is ready. */
public interface Controller {
    View createContentView(Context context);
}
