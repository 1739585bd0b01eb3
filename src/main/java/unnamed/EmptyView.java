package unnamed;

import android.view.View;

/** The view that a list shows while it has no items. */
public class EmptyView {
    public final View view;

    public EmptyView(View view) {
        this.view = view;
    }
}
