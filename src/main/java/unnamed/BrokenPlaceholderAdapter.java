package unnamed;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.opera.android.R;

/** Shows the network error while a list has failed to load. */
public class BrokenPlaceholderAdapter extends EmptyStateAdapter {
    public BrokenPlaceholderAdapter() {
        super(null);
    }

    @Override
    protected View createView(ViewGroup parent) {
        TextView text = new TextView(parent.getContext());
        text.setGravity(Gravity.CENTER);
        text.setText(R.string.network_error_text);
        return text;
    }
}
