/*
 * Reports scroll changes to registered listeners and answers whether the first content child can
 * scroll further up or down. On state save, the scroll position is stored as percentages of the
 * view's own width and height in a Bundle that wraps the base state. On restore, that position is
 * reapplied in a posted runnable after the base state is unwrapped.
 */
package com.opera.android.custom_views;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

import unnamed.ScrollObservable;
import unnamed.ScrollListener;

public class ObservableScrollView extends FadingScrollView implements ScrollObservable {
    /**
     * Listeners are called in insertion order. A listener added twice is called twice, and remove
     * drops only one registration.
     */
    private final List<ScrollListener> listeners = new ArrayList<>();

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public final void addScrollListener(ScrollListener scrollListener) {
        this.listeners.add(scrollListener);
    }

    @Override
    public final void removeScrollListener(ScrollListener scrollListener) {
        this.listeners.remove(scrollListener);
    }

    private boolean isScrollable() {
        // Only the first child is considered, and it must be taller than the view.
        return getChildCount() > 0 && getChildAt(0).getHeight() > getHeight();
    }

    @Override
    public final boolean canScrollUp() {
        return isScrollable() && getScrollY() > 0;
    }

    @Override
    public final boolean canScrollDown() {
        // The largest scroll is child height minus view height: with a child 1000 tall in a view
        // 400 tall, scrolling down is possible while scrollY is below 600.
        return isScrollable() && getScrollY() < getChildAt(0).getHeight() - getHeight();
    }

    @Override
    protected void onScrollChanged(int dx, int dy, int oldDX, int oldDY) {
        // Listeners are skipped when neither coordinate changed.
        if (!(dx == oldDX && dy == oldDY)) {
            for (ScrollListener listener : this.listeners) {
                listener.onScrollChanged(dx, dy, oldDX, oldDY);
            }
        }
    }

    @Override
    public void fling(int velocityY) {
        super.fling(velocityY);
        for (ScrollListener listener : this.listeners) {
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        if (getWidth() > 0 && getHeight() > 0) {
            // Example: scrollY 300 in a view 600 tall saves 50.0. The check skips an unlaid-out
            // view to avoid dividing by zero, and restore then falls back to 0.
            bundle.putDouble("scrollX_percent", ((double) (getScrollX() * 100)) / getWidth());
            bundle.putDouble("scrollY_percent", ((double) (getScrollY() * 100)) / getHeight());
        }
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // A missing key defaults to 0, placing the scroll at the top-left.
            final double scrollX_percent = bundle.getDouble("scrollX_percent", 0.0d);
            final double scrollY_percent = bundle.getDouble("scrollY_percent", 0.0d);
            // Restore the scroll position once the view has been laid out again.
            post(new Runnable() {
                @Override
                public void run() {
                    // Example: a saved 50.0 in a view now 800 tall scrolls to 400.
                    scrollTo((int) (scrollX_percent * getWidth() / 100), (int) (scrollY_percent * getHeight() / 100));
                }
            });

            super.onRestoreInstanceState(bundle.getParcelable("instanceState"));
            return;
        }
        // States that are not Bundles pass through unchanged.
        super.onRestoreInstanceState(state);
    }
}
