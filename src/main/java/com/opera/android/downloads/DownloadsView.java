/*
 * Hosts the downloads list in a RecyclerView with an empty-state view, and hands both to a
 * DownloadsController built at inflate time. The controller's adapter observer is registered while
 * the view is attached to a window and unregistered on detach, with the controller's observing
 * flag recording which state it is in. If no adapter is set yet, registration is skipped.
 */
package com.opera.android.downloads;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import unnamed.DimensionUtils;
import unnamed.DownloadsController;
import unnamed.EmptyStateFactory;

public class DownloadsView extends FrameLayout {

    public RecyclerView recyclerView;
    public DownloadsController controller;

    public DownloadsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DownloadsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DownloadsView(Context context) {
        super(context);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        this.recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // Vertical linear list.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.v = false;
        this.recyclerView.setLayoutManager(layoutManager);
        int topPadding = getResources().getDimensionPixelSize(R.dimen.empty_state_top_margin_fix);
        // The empty-state view is attached to this frame and given top padding from resources,
        // then handed to the controller together with the list.
        View view = EmptyStateFactory.create(2131296510, R.string.empty_state_download_manager).attachTo((View) this);
        DimensionUtils.setPaddingPx(view, 0, topPadding, 0, 0);
        this.controller = new DownloadsController(this.recyclerView, view);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.controller != null) {
            // The flag prevents unregistering an observer that was never registered, which the
            // adapter rejects with an exception.
            if (this.controller.recyclerView.getAdapter() != null && this.controller.observing) {
                this.controller.observing = false;
                this.controller.recyclerView.getAdapter().unregisterAdapterDataObserver(this.controller.dataObserver);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.controller != null) {
            // Guarded by the flag, so the observer is never registered twice, which the adapter
            // would also reject.
            if (this.controller.recyclerView.getAdapter() != null && !this.controller.observing) {
                this.controller.observing = true;
                this.controller.recyclerView.getAdapter().registerAdapterDataObserver(this.controller.dataObserver);
            }
            // Runs the observer once on every attach, even with no adapter set, so the controller
            // updates from the current adapter state.
            this.controller.dataObserver.onChanged();
        }
    }
}
