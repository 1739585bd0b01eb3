/*
 * A tab strip bound to a ViewPager. After inflation it treats each child of tab_container as a
 * tab, stores each tab view's position, gives every tab one shared click listener, and scales
 * tab_indicator to one tab's share of the width. setViewPager moves the page-change listener from
 * the previous pager to the new one and passes the current page to it. The static accessors let
 * other classes read and change the container, indicator and tab count, and move the pager to a
 * given tab. A layout-change listener is attached to the tab container only while this view is
 * attached to a window.
 */
package com.opera.android.hub.internal.cricket.views.common;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.opera.android.R;

import java.util.Map;
import java.util.WeakHashMap;

import unnamed.TabClickListener;
import unnamed.TabLayoutChangeListener;
import unnamed.TabPageChangeListener;

public class TabLayout extends FrameLayout {

    /**
     * The pager the tabs drive; null until setViewPager is called, and null again if it is passed
     * null.
     */
    private ViewPager viewPager;
    private ViewGroup tabContainer;
    private View       indicator;
    /**
     * Set from the container's children at inflation, but setTabCount and incrementTabCount can
     * change it later.
     */
    private int        tabCount;

    /**
     * Weak keys, so a tab view that is no longer referenced anywhere else drops out of the map.
     */
    private final Map<View, Integer> tabIndexByView = new WeakHashMap<>();
    /**
     * One listener instance for the whole lifetime, so removeOnPageChangeListener gets the same
     * object that was added.
     */
    private final TabPageChangeListener pageChangeListener = new TabPageChangeListener(this);
    private final TabLayoutChangeListener layoutChangeListener = new TabLayoutChangeListener(this);

    /**
     * Returns the value it stored, so a caller can assign and use it in one expression.
     */
    public static int setTabCount(TabLayout layout, int tabCount) {
        layout.tabCount = tabCount;
        return tabCount;
    }

    public static ViewGroup getTabContainer(TabLayout layout) {
        return layout.tabContainer;
    }

    /**
     * Moves the pager to the tab's stored position; a view not in the map, or a missing pager,
     * leaves everything unchanged.
     */
    public static void selectTab(TabLayout layout, View tab) {
        Integer index = layout.tabIndexByView.get(tab);
        if (index != null && layout.viewPager != null) {
            layout.viewPager.setCurrentItem(index);
        }
    }

    public static View getIndicator(TabLayout layout) {
        return layout.indicator;
    }

    /**
     * Pre-increment, so it returns the new count: 3 becomes 4 and 4 is returned.
     */
    public static int incrementTabCount(TabLayout layout) {
        return ++layout.tabCount;
    }

    public static int getTabCount(TabLayout layout) {
        return layout.tabCount;
    }

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        TabClickListener tabClickListener = new TabClickListener(this);
        // The tab count is read from the container only here, so tabs added to it later get no
        // stored index or click listener from this loop.
        tabContainer = (ViewGroup) findViewById(R.id.tab_container);
        tabCount = tabContainer.getChildCount();

        for (int i=0; i<tabCount; i++) {
            View tab = tabContainer.getChildAt(i);
            tabIndexByView.put(tab, i);
            tab.setOnClickListener(tabClickListener);
        }

        indicator = findViewById(R.id.tab_indicator);
        // Scaling from the left edge by one over the tab count leaves an indicator as wide as the
        // layout covering one tab; with 4 tabs the scale is 0.25.
        indicator.setPivotX(0);
        indicator.setScaleX(1f/ tabCount);

        // The pager may have been set before inflation finished; its current page is passed on now
        // that the indicator exists.
        if (viewPager != null) {
            pageChangeListener.selectPage(viewPager.getCurrentItem());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Skipped when there is no pager yet, or when the size changes before inflation has found
        // the indicator.
        if (viewPager != null && indicator != null) {
            // Integer division. With w 1080 and 4 tabs, tabWidth is 270, so current item 2 gives
            // a translation of 540.
            int tabWidth = w/tabCount;
            indicator.setTranslationX(tabWidth*viewPager.getCurrentItem());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Paired with the removal in onDetachedFromWindow, so the listener is registered only
        // while attached.
        tabContainer.addOnLayoutChangeListener(layoutChangeListener);

        TabLayoutChangeListener.reset(layoutChangeListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        tabContainer.removeOnLayoutChangeListener(layoutChangeListener);

        super.onDetachedFromWindow();
    }

    /**
     * The same pager is ignored. Otherwise the listener leaves the old pager before joining the
     * new one, and the new pager's current page goes to selectPage at once; null just detaches.
     */
    public final void setViewPager(ViewPager pager) {
        if (pager != viewPager) {
            if (viewPager != null) {
                viewPager.removeOnPageChangeListener(pageChangeListener);
            }

            viewPager = pager;

            if (viewPager != null) {
                viewPager.addOnPageChangeListener(pageChangeListener);
                pageChangeListener.selectPage(viewPager.getCurrentItem());
            }
        }
    }
}
