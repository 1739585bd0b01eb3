/*
 * Shows bookmark items in a list and answers scroll-direction queries through ScrollHelper. After
 * every layout pass it tells its adapter that layout changed. findItemView maps a bookmark item
 * back to the row view currently displaying it.
 */
package com.opera.android.bookmarks;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.opera.android.custom_views.FadingListView;

import unnamed.AppUtils;
import unnamed.BookmarkListAdapter;
import unnamed.BookmarkViewItem;
import unnamed.DragDropListener;
import unnamed.ScrollHelper;
import unnamed.ScrollStateProvider;

public class BookmarksListView extends FadingListView implements ScrollStateProvider {
    public DragDropListener dragDropListener;
    /**
     * Built once, when the view is constructed; canScroll uses it only when matches accepts the
     * requested direction.
     */
    public ScrollHelper scrollHelper = ScrollHelper.create(this);

    public BookmarksListView(Context context) {
        super(context);
    }

    public BookmarksListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookmarksListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public final boolean canScrollUp() {
        return canScroll(true);
    }

    @Override
    public final boolean canScrollDown() {
        return canScroll(false);
    }

    // Reuses the cached helper only if it was made for the same direction.
    private boolean canScroll(boolean upward) {
        // A helper built for the other direction is created fresh on every call and never stored,
        // so the cached helper is never replaced.
        return (this.scrollHelper.matches(upward) ? this.scrollHelper : ScrollHelper.create(upward, this)).canScroll();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The adapter is notified after the children are laid out; the cast requires the adapter
        // to be a BookmarkListAdapter.
        super.onLayout(changed, left, top, right, bottom);
        ((BookmarkListAdapter) getAdapter()).onLayoutChanged();
    }

    /**
     * Scans only the child views currently attached, so an item that is not on screen gives null.
     * Children with no bookmark item are skipped.
     */
    public final FrameLayout findItemView(BookmarkViewItem item) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            BookmarkViewItem childItem = AppUtils.getBookmarkViewItem(child);
            if (childItem != null) {
                // A null item matches the first child that carries any bookmark item.
                if (item == null) {
                    return (FrameLayout) child;
                }
                if (item.equals(childItem)) {
                    return (FrameLayout) child;
                }
            }
        }
        return null;
    }
}
