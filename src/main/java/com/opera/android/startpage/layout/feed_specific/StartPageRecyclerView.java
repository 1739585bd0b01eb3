package com.opera.android.startpage.layout.feed_specific;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import java.util.HashSet;
import java.util.Set;

import unnamed.DebugDrawHelper;
import unnamed.DensityUtils;
import unnamed.InsetsHolder;
import unnamed.InsetsListener;
import unnamed.ScrollListener;

public class StartPageRecyclerView extends RecyclerView {

    public InsetsHolder insets;
    /**
     * Converted to pixels once, when the class loads.
     */
    private static final int spacingSmall = (int) DensityUtils.dpToPx(3.0F);
    private static final int spacingLarge = (int) DensityUtils.dpToPx(8.0F);

    public static int getSpacingLarge() {
        return spacingLarge;
    }

    public static int getSpacingSmall() {
        return spacingSmall;
    }

    public StartPageRecyclerView(Context context) {
        super(context);
        initInsets();
    }

    public StartPageRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInsets();
    }

    public StartPageRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initInsets();
    }

    private void initInsets() {
        insets = new InsetsHolder();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The helper is created lazily on the first debug draw and then reused.
        if (DebugDrawHelper.enabled) {
            if (debugHelper == null) {
                debugHelper = new DebugDrawHelper(getClass().getSimpleName(), this);
            }
            debugHelper.onDraw();
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public final boolean fling(int x, int y) {
        boolean result = super.fling(x, y);

        // Listeners get only the vertical velocity, and are told whatever fling returned.
        for (ScrollListener scrollListener : scrollListeners) {
            scrollListener.onFling(y);
        }

        return result;
    }

    public final void setInsets(Rect rect) {
        // Equal rects are ignored, so listeners hear only real changes.
        if (insets.rect.equals(rect)) {
            return;
        }
        // The caller's Rect object itself is stored, so later edits to it skip this equality
        // check.
        insets.rect = rect;
        InsetsHolder holder = insets;
        for (InsetsListener insetsChangedListener : holder.listeners) {
            insetsChangedListener.onInsetsChanged(holder.rect.left, holder.rect.top, holder.rect.right,
                    holder.rect.bottom);
        }
    }

    private final Set<ScrollListener> scrollListeners = new HashSet<>();
    private DebugDrawHelper debugHelper;

    public final void addScrollListener(ScrollListener scrollListener) {
        scrollListeners.add(scrollListener);
    }

    /**
     * Scrolls the item at {@code position} so that its child spanning {@code childTop} to
     * {@code childBottom} is fully visible below the top offset, if it fits.
     *
     * @param position      adapter position of the item.
     * @param childTop      top of the child.
     * @param childBottom   bottom of the child.
     * @param layoutManager the layout manager used to scroll.
     * @param childOffset   offset of the child inside the item.
     * @return whether the child is fully visible.
     */
    public final boolean adjustScrollPosition(int position, int childTop, int childBottom,
                                              LinearLayoutManager layoutManager, int childOffset) {

        boolean visible = true;

        int heightOfView = getHeight();
        Resources res = getContext().getResources();
        int baseOffset = res.getDimensionPixelSize(2131492917);
        // Content above totalOffset counts as hidden, so the child must lie between it and the
        // view's bottom.
        int totalOffset = res.getDimensionPixelSize(2131493171) + baseOffset;

        // scrollToPositionWithOffset places the item top, so childOffset is subtracted to place
        // the child instead. Example: height 1000, child 200 tall, childOffset 50: in the low case
        // the item top goes to 750 and the child spans 800 to 1000.
        if (childTop < totalOffset || childBottom > heightOfView) { // if needs to be scrolled
            if (childTop < totalOffset) { //child didn't fit at top
                if (totalOffset + childBottom - childTop <= heightOfView) {
                    layoutManager.scrollToPositionWithOffset(position, totalOffset - childOffset);
                    return visible;
                }
            } else if (heightOfView + childTop - childBottom >= totalOffset) { // child is low down
                layoutManager.scrollToPositionWithOffset(position,
                        getHeight() - childOffset + childTop - childBottom);
                return visible;
            }
            // The child is taller than the space between totalOffset and the bottom, so nothing is
            // scrolled.
            visible = false;
        }

        return visible;
    }
}
