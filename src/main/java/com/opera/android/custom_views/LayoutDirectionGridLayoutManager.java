package com.opera.android.custom_views;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import unnamed.AppUtils;
import unnamed.qv;

/**
 * Grid layout manager that holds its RecyclerView and a lower bound for b.
 */
public class LayoutDirectionGridLayoutManager extends GridLayoutManager {
    private final RecyclerView recyclerView;
    private final int minSpanSize;

    public LayoutDirectionGridLayoutManager(RecyclerView recyclerView,
            int spanCount, int orientation, int minSpanSize) {
        super(recyclerView.getContext(), spanCount, orientation, false);
        this.recyclerView = recyclerView;
        this.minSpanSize = minSpanSize;
    }

    @Override
    public final int r() {
        return AppUtils.getEdgeSpanOffset(recyclerView);
    }

    @Override
    protected final int b(qv state) {
        // The result is never below minSpanSize.
        return Math.max(super.b(state), minSpanSize);
    }

    @Override
    public final void d(int position) {
        a(position, 0);
    }
}
