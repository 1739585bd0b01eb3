package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

/** Shows a spinner while a list loads for the first time. */
public class LoadingPlaceholderAdapter extends EmptyStateAdapter {
    public LoadingPlaceholderAdapter() {
        super(null);
    }

    @Override
    protected View createView(ViewGroup parent) {
        return new ProgressBar(parent.getContext());
    }
}
