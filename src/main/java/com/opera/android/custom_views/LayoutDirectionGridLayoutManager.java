package com.opera.android.custom_views;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import unnamed.AppUtils;

/**
 * Grid layout manager that takes its layout direction from the app and lays out at least
 * minExtraLayoutSpace pixels beyond the visible area.
 */
public class LayoutDirectionGridLayoutManager extends GridLayoutManager {
    private final RecyclerView recyclerView;
    private final int minExtraLayoutSpace;

    public LayoutDirectionGridLayoutManager(RecyclerView recyclerView,
            int spanCount, int orientation, int minExtraLayoutSpace) {
        super(recyclerView.getContext(), spanCount, orientation, false);
        this.recyclerView = recyclerView;
        this.minExtraLayoutSpace = minExtraLayoutSpace;
    }

    @Override
    public final int getLayoutDirection() {
        return AppUtils.getLayoutDirection(recyclerView);
    }

    @Override
    protected final int getExtraLayoutSpace(RecyclerView.State state) {
        // The result is never below minExtraLayoutSpace.
        return Math.max(super.getExtraLayoutSpace(state), minExtraLayoutSpace);
    }

    @Override
    public final void scrollToPosition(int position) {
        scrollToPositionWithOffset(position, 0);
    }
}
