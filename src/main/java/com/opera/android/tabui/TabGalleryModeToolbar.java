/*
 * Toolbar with two buttons that switch the tab gallery between its normal and private sections,
 * and that builds its accessibility description. Both buttons are looked up after inflation and
 * routed to onClick, which reads the public tabCreator and tabGallery fields, so these must be set
 * before the first click. The gallery's index space puts normal tabs first and private tabs after
 * them, so an index at or beyond the normal list size counts as private.
 */
package com.opera.android.tabui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.opera.android.custom_views.LayoutDirectionFrameLayout;

import unnamed.TabCreator;
import unnamed.TabGallery;
import unnamed.TabGalleryModeHost;
import unnamed.TabGalleryPresenter;
import unnamed.TabList;
import unnamed.TabMode;
import unnamed.UiThread;

public class TabGalleryModeToolbar extends LayoutDirectionFrameLayout implements View.OnClickListener, TabGalleryModeHost {
    /**
     * Assigned by the owner after construction; onClick and updateContentDescription dereference
     * tabGallery without a null check.
     */
    public TabCreator tabCreator;
    public TabGallery tabGallery;

    private View leftButton;
    private View rightButton;

    public TabGalleryModeToolbar(Context context) {
        super(context);
    }

    public TabGalleryModeToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabGalleryModeToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        leftButton = findViewById(R.id.gallery_toolbar_left_button);
        leftButton.setOnClickListener(this);

        rightButton = findViewById(R.id.gallery_toolbar_right_button);
        rightButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // While the gallery's action lock is held, clicks are dropped.
        if (tabGallery.actionLock.isLocked()) {
            return;
        }

        TabList tabList = tabGallery.tabList;
        boolean isNormal = tabGallery.getCurrentModel().getMode() == TabMode.Default;

        // Each button acts only when switching away from the other mode, so tapping the side
        // already shown does nothing.
        if (view.getId() == R.id.gallery_toolbar_left_button && !isNormal) {
            // left button switches from private to normal mode
            tabGallery.fromLeft = false;
            // With no normal tabs a default tab is requested first, so that getSize() - 1 is not
            // -1 when the last normal tab is selected.
            if (tabList.getSize() == 0) {
                tabCreator.createTab(TabMode.Default, tabList.getDefaultTabId());
            }
            tabGallery.selectTab(tabList.getSize() - 1);
        } else if (view.getId() == R.id.gallery_toolbar_right_button && isNormal) {
            // right button switches from normal to private mode
            tabGallery.fromLeft = true;
            // An index equal to the normal list size is the first one past the normal tabs, which
            // updateContentDescription treats as the private section.
            tabGallery.selectTab(tabList.getSize());
        }
    }

    @Override
    public final void updateContentDescription() {
        boolean isNormal = tabGallery.getCurrentModel().getMode() == TabMode.Default;
        // The selected state mirrors the current mode, so exactly one of the two buttons shows as
        // selected.
        leftButton.setSelected(isNormal);
        rightButton.setSelected(!isNormal);

        TabGalleryPresenter tabGalleryPresenter = tabGallery.presenter;
        int allCount = TabGallery.getTabList(tabGalleryPresenter.gallery).getTabCount();
        boolean isPrivate = TabGallery.getCurrentIndex(tabGalleryPresenter.gallery)
                >= TabGallery.getTabList(tabGalleryPresenter.gallery).getSize();
        // The count of the current section, private or normal.
        int sectionCount;
        if (isPrivate) {
            TabList tabList = TabGallery.getTabList(tabGalleryPresenter.gallery);
            UiThread.checkUiThread();
            sectionCount = tabList.tabs.getPrivateTabsCount();
        } else {
            TabList tabList = TabGallery.getTabList(tabGalleryPresenter.gallery);
            UiThread.checkUiThread();
            sectionCount = tabList.tabs.getNormalTabsCount();
        }
        // Private positions are offset by the normal list size: with 5 normal tabs and current
        // index 6, pos is 1 and is read out as 2 of the private count.
        int pos = isPrivate
                ? TabGallery.getCurrentIndex(tabGalleryPresenter.gallery)
                        - TabGallery.getTabList(tabGalleryPresenter.gallery).getSize()
                : TabGallery.getCurrentIndex(tabGalleryPresenter.gallery);

        Context context = TabGallery.getContext(tabGalleryPresenter.gallery);
        // The resource is formatted with the 1-based position, the section count and the total tab
        // count.
        String desc = context.getResources().getString(
                R.string.tab_toolbar_view_description, pos + 1, sectionCount, allCount);
        setContentDescription(desc);
    }
}
