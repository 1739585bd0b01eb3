package unnamed;

import android.support.v7.widget.RecyclerView;

import com.opera.android.hub.internal.cricket.views.common.ObservingRecyclerView;

/**
 * An adapter over a data source. While an ObservingRecyclerView holds it, each change of the data
 * or of the load state (loadState may be null) updates the list and what the view shows.
 */
public abstract class ObservingAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    public ObservingRecyclerView recyclerView;
    public final DataSource dataSource;
    public final DataSource loadState;
    public final DataObserver observer = new DataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
            if (recyclerView != null) {
                recyclerView.updateState();
            }
        }
    };

    protected ObservingAdapter(DataSource dataSource, DataSource loadState) {
        this.dataSource = dataSource;
        this.loadState = loadState;
    }
}
