/*
 * Vertical layout manager that tracks its own scroll offset and keeps views only for items inside
 * a window from half a screen above that offset to one and a half screens below it. Item heights
 * are measured once per view type and cached, and are used both for the total measured height and
 * for skipping items above the window without creating views. Layout and scrolling set the
 * direction, start position, offset and available space of a shared FillState and let its fill
 * create the views; recycleInvisible drops children that left the window.
 */
package com.opera.android.custom_views;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import unnamed.DensityUtils;
import unnamed.FillState;
import unnamed.ItemAdapter;
import unnamed.RecyclerLayoutManager;
import unnamed.RecyclerLayoutParams;
import unnamed.ViewRecycler;
import unnamed.RecyclerState;

public class RecommendationsLayoutManager extends RecyclerLayoutManager
{
    /**
     * Display height in pixels, read once at construction; it sizes the window.
     */
    private final int m_screenHeight;
    private final FillState m_layoutState;

    public RecommendationsLayoutManager()
    {
        DensityUtils.initDisplayMetrics();
        m_screenHeight =  DensityUtils.displayMetrics.heightPixels;
        m_layoutState = new FillState(this);
    }

    @Override
    public final RecyclerLayoutParams generateDefaultLayoutParams()
    {
        return new RecyclerLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public final void onMeasure(ViewRecycler recycler, RecyclerState state, int widthSpec, int heightSpec)
    {
        // The wanted height is the sum of per-type heights, e.g. ten items of a 100 px type give
        // 1000 px, limited by an at-most spec; with no adapter it is 0.
        int width = resolveMeasuredSize(widthSpec, 0);
        if (m_adapter == null)
        {
            setMeasuredDimension(width, resolveMeasuredSize(heightSpec, 0));
            return;
        }

        int height = 0;
        for (int i = 0, count = m_adapter.getCount(); i < count; i++)
            height += measureItemHeight(recycler, m_adapter.getViewType(i), i);
        setMeasuredDimension(width, resolveMeasuredSize(heightSpec, height));
    }

    private final SparseIntArray m_heightCache = new SparseIntArray();

    // heights are cached per view type
    private int measureItemHeight(ViewRecycler recycler, int viewType, int position)
    {
        // The default returned for a missing key marks a view type not measured yet.
        int height = m_heightCache.get(viewType, 0xDEADBEEF);
        if (height == 0xDEADBEEF)
        {
            // The item is attached, measured, given its margins and recycled again; later items of
            // the same type reuse this height.
            View container = recycler.getView(position);
            addView(container);
            RecyclerLayoutParams params = (RecyclerLayoutParams) container.getLayoutParams();
            measureChild(container);
            height  = getMeasuredChildHeight(container);
            height = params.topMargin + params.bottomMargin + height;
            super.recycleViewAt(recycler, childHelper.indexOfChild(container), container);
            m_heightCache.put(viewType, height);
        }
        return height;
    }


    /**
     * Unspecified gives the fallback, exact gives the spec size, at-most gives the smaller of
     * both.
     */
    private static int resolveMeasuredSize(int measureSpec, int fallback)
    {
        int size = View.MeasureSpec.getSize(measureSpec);
            switch (View.MeasureSpec.getMode(measureSpec))
            {
                default:
                case View.MeasureSpec.UNSPECIFIED:
                    return fallback;
                case View.MeasureSpec.EXACTLY:
                    return size;
                case View.MeasureSpec.AT_MOST:
                    return Math.min(fallback, size);
            }
    }

    private ItemAdapter<?> m_adapter;

    @Override
    public final void onLayoutChildren(ViewRecycler recycler, RecyclerState state)
    {
        if (state.preLayout)
            return;

        if (getItemCount() == 0)
            scrapAllViews(recycler);
        else
        {
            scrapAllViews(recycler);
            {
                m_layoutState.direction = 1;
                // Filling continues after the last child if one is left; otherwise items whose
                // summed heights end before the top bound are skipped, e.g. at offset 0 the top
                // bound is negative, so filling starts at item 0 at offset 0.
                m_layoutState.available = getBottomBound() - getTopBound();
                View edge = getChildAtEdge(m_layoutState.direction);
                if (edge != null)
                {
                    RecyclerLayoutParams params = (RecyclerLayoutParams) edge.getLayoutParams();
                    m_layoutState.position = params.holder.getPosition() + m_layoutState.direction;
                    m_layoutState.offset = getChildBottom(edge) + params.bottomMargin;
                    m_layoutState.available = getBottomBound() - m_layoutState.offset;
                }
                else
                {
                    int offset = 0;
                    int i;
                    for (i = 0; i < m_adapter.getCount() && offset < getTopBound(); i++)
                        offset += measureItemHeight(recycler, m_adapter.getViewType(i), i);
                    m_layoutState.offset = offset;
                    m_layoutState.position = i;
                }
            }
            m_layoutState.fill(recycler, state);
            recycleInvisible(recycler);
        }
    }

    @Override
    public final void setAdapter(ItemAdapter adapter)
    {
        m_adapter = adapter;
        // A new adapter restarts at the top.
        resetScroll();
    }

    private int m_scrollOffset;
    private boolean m_hasScrolled;

    private void resetScroll()
    {
        m_scrollOffset = 0;
        m_hasScrolled = false;
    }

    @Override
    public final boolean canScrollVertically()
    {
        return true;
    }

    @Override
    public final void onScrollStateChanged(int state)
    {
        super.onScrollStateChanged(state);
        // Scroll state 0 (idle) ends the scroll; the offset stays with the scrolled views.
        if (state == 0)
            m_hasScrolled = false;
    }

    @Override
    public final int scrollVerticallyBy(int dY, ViewRecycler recycler, RecyclerState state)
    {
        // The offset cannot go below 0: at 50, a dY of -80 stops at 0 and returns -50, the
        // distance actually scrolled.
        dY += m_scrollOffset;
        dY = Math.max(0, dY);
        int scroll = dY - m_scrollOffset;
        m_scrollOffset = dY;

        m_hasScrolled = true;
        // Back at the top, views are rebuilt from scratch as in onLayoutChildren.
        if (m_scrollOffset == 0)
        {
            scrapAllViews(recycler);
            m_layoutState.direction = 1;
            m_layoutState.available = getBottomBound() - getTopBound();
            View edge = getChildAtEdge(m_layoutState.direction);
            if (edge != null)
            {
                RecyclerLayoutParams params = (RecyclerLayoutParams) edge.getLayoutParams();
                m_layoutState.position = params.holder.getPosition() + m_layoutState.direction;
                m_layoutState.offset = getChildBottom(edge) + params.bottomMargin;
                m_layoutState.available = getBottomBound() - m_layoutState.offset;
            }
            else
            {
                {
                    int offset = 0;
                    int i;
                    for (i = 0; i < m_adapter.getCount() && offset < getTopBound(); i++)
                        offset += measureItemHeight(recycler, m_adapter.getViewType(i), i);
                    m_layoutState.offset = offset;
                    m_layoutState.position = i;
                }
            }
        }
        else if (scroll == 0)
            return scroll;
        else
        {
            // Otherwise filling continues from the child at the edge in the scroll direction.
            m_layoutState.direction = scroll > 0 ? 1 : -1;

            View edge = getChildAtEdge(m_layoutState.direction);
            if (edge != null)
            {
                RecyclerLayoutParams params = (RecyclerLayoutParams) edge.getLayoutParams();
                m_layoutState.position = params.holder.getPosition() + m_layoutState.direction;

                int last = m_layoutState.position;
                if (m_layoutState.direction == 1)
                {
                    m_layoutState.offset = getChildBottom(edge) + params.bottomMargin;
                    int childHeight = 0;
                    // Moving down, items whose bottom would still lie above the top bound are
                    // stepped over; the available space runs to the bottom bound.
                    while (last < m_adapter.getCount() && m_layoutState.offset + childHeight < getTopBound())
                    {
                        m_layoutState.offset += childHeight;

                        childHeight = measureItemHeight(recycler, m_adapter.getViewType(last), last);
                        m_layoutState.position = last;

                        last++;
                    }
                    m_layoutState.available = getBottomBound() - m_layoutState.offset;
                }
                else
                {
                    // Moving up, filling starts at the first child's top including its margin, and
                    // the available space is the distance up to the top bound.
                    m_layoutState.offset = getChildTop(edge) - params.topMargin;
                    int childHeight = 0;
                    while (last > 0 && m_layoutState.offset - childHeight > getBottomBound())
                    {
                        m_layoutState.offset -= childHeight;

                        childHeight = measureItemHeight(recycler, m_adapter.getViewType(last), last);
                        m_layoutState.position = last;

                        last--;
                    }
                    m_layoutState.available = m_layoutState.offset - getTopBound();
                }
            }
        }

        // Children outside the window are recycled before filling, so fill works from the
        // remaining edge children.
        recycleInvisible(recycler);
        m_layoutState.fill(recycler, state);

        return scroll;
    }

    private View getChildAtEdge(int direction)
    {
        return direction == 1 ? getChildAt(getChildCount() - 1) : getChildAt(0);
    }

    private int getTopBound()
    {
        // With a 2000 px screen and offset 500, the window runs from -500 to 3500.
        return m_scrollOffset - m_screenHeight / 2;
    }

    private int getBottomBound()
    {
        return m_scrollOffset + m_screenHeight + m_screenHeight / 2;
    }

    private void recycleInvisible(ViewRecycler recycler)
    {
        int length = getChildCount();
        getItemCount();
        int i = 0;
        // The index stays put after a removal because later children shift down, and the last
        // remaining child is never removed.
        while (i < length && length > 1)
        {
            View child = getChildAt(i);
            RecyclerLayoutParams params = (RecyclerLayoutParams) child.getLayoutParams();
            params.holder.getPosition();

            int top = getChildTop(child);
            int bottom = getChildBottom(child);

            if (!(top <= getBottomBound() && bottom >= getTopBound()))
            {
                removeAndRecycleView(child, recycler);
                --length;
            }
            else i++;
        }
    }
}
