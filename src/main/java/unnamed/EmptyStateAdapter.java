package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows one view as the only item: here the empty view. Each kind of these adapters has a view
 * type of its own, so that no other adapter is handed its view.
 */
public class EmptyStateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final View view;

    public EmptyStateAdapter(View view) {
        this.view = view;
    }

    protected View createView(ViewGroup parent) {
        return view;
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return getClass().getName().hashCode();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(createView(parent)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }
}
