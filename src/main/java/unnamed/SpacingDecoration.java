package unnamed;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spaces the items of a list, or of a two-column grid whose outer columns keep the margin from
 * the screen's edges. Both columns give up the same width, so they stay equal.
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {
    private final boolean linear;
    private final int spacing;
    private final int margin;

    /** screenWidth is the width that the grid's columns share. */
    public SpacingDecoration(boolean linear, int spacing, int margin, int screenWidth) {
        this.linear = linear;
        this.spacing = spacing;
        this.margin = margin;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (linear) {
            outRect.set(0, position == 0 ? spacing : 0, 0, spacing);
        } else {
            boolean firstColumn = position % 2 == 0;
            outRect.set(firstColumn ? margin : spacing / 2, position < 2 ? spacing : 0,
                    firstColumn ? spacing / 2 : margin, spacing);
        }
    }
}
