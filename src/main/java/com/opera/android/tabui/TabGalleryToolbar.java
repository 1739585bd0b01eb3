/*
 * Bottom toolbar of the tab gallery with new tab, close tab, close all and menu buttons.
 * onFinishInflate wires each button to onClick and gives the menu button a two-level drawable, and
 * onClick dispatches by view id to the public tabCreator, tabGallery and container fields, which
 * must be set first. updateTabCountButton enables or disables the new-tab button from the tab
 * count, and updateMenuVisibility, run whenever the toolbar becomes visible or on refresh,
 * re-enables the menu button and shows or hides it.
 */
package com.opera.android.tabui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.opera.android.custom_views.LayoutDirectionFrameLayout;
import com.opera.android.custom_views.StylingTextView;

import unnamed.Analytics;
import unnamed.AnalyticsEvent;
import unnamed.AppCore;
import unnamed.AppUtils;
import unnamed.DeviceInfo;
import unnamed.DrawableLoader;
import unnamed.Navigation;
import unnamed.Tab;
import unnamed.TabCreator;
import unnamed.TabGallery;
import unnamed.TabMode;

public class TabGalleryToolbar extends LayoutDirectionFrameLayout implements View.OnClickListener {
    public TabCreator tabCreator;
    public TabGallery tabGallery;
    public TabGalleryContainer container;

    private View toolbarView;

    public TabGalleryToolbar(Context context) {
        super(context);
    }

    public TabGalleryToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabGalleryToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setVisibility(int visibility) {
        // The new visibility is applied first; the menu state is refreshed only when the toolbar
        // becomes visible.
        super.setVisibility(visibility);

        if (visibility == View.VISIBLE) {
            updateMenuVisibility();
        }
    }

    public static void refresh(TabGalleryToolbar tabGalleryToolbar) {
        tabGalleryToolbar.updateMenuVisibility();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        toolbarView = findViewById(R.id.gallery_toolbar_view);
        // All four buttons share this view as listener and are told apart by id in onClick.
        toolbarView.findViewById(R.id.gallery_toolbar_new_tab_button).setOnClickListener(this);
        toolbarView.findViewById(R.id.gallery_toolbar_close_tab_button).setOnClickListener(this);
        toolbarView.findViewById(R.id.gallery_toolbar_close_all_button).setOnClickListener(this);

        toolbarView.findViewById(R.id.gallery_toolbar_menu_button).setOnClickListener(this);
        ImageView menuButton = (ImageView) toolbarView.findViewById(R.id.gallery_toolbar_menu_button);

        // Level 0 holds the plain menu icon and level 1 the overflow icon; a drawable starts at
        // level 0, so the plain icon shows until the level is changed.
        LevelListDrawable listDrawable = new LevelListDrawable();
        listDrawable.addLevel(0, 0, DrawableLoader.load(getContext(), R
                .string.gallery_toolbar_menu));

        listDrawable.addLevel(1, 1, DrawableLoader.load(getContext(), R
                .string.gallery_toolbar_menu_overflow));

        menuButton.setImageDrawable(listDrawable);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // New tab, menu and close all are ignored while the action lock is held, but close tab is
        // not gated by the lock.
        if (id == R.id.gallery_toolbar_new_tab_button && !tabGallery.actionLock.isLocked()) {
            TabMode mode = tabGallery.getCurrentModel().getMode();
            // The new tab takes the mode of the currently shown model, so a private section yields
            // a private tab.
            Tab tab = tabCreator.createTab(mode, tabGallery.getCurrentModel());
            tabGallery.addTab(tab);

            Analytics.get().track(AnalyticsEvent.CREATE_NEW_TAB);
        } else if (id == R.id.gallery_toolbar_close_tab_button) {
            tabGallery.closeCurrentTab();
        } else if (id == R.id.gallery_toolbar_menu_button && !tabGallery.actionLock.isLocked()) {
            Navigation.openMenu();
        } else if (id == R.id.gallery_toolbar_close_all_button && !tabGallery.actionLock.isLocked()) {
            container.clearAll();
        }
    }

    public static void updateTabCountButton(TabGalleryToolbar toolbar) {
        TabGallery tabGallery = toolbar.tabGallery;

        // The new-tab button stays enabled below 99 tabs: at 98 it is enabled, at 99 it is
        // disabled.
        boolean enabled = tabGallery.tabList.getTabCount() < 99;
        Resources res = toolbar.getResources();

        String desc;
        Drawable drawable;
        if (enabled) {
            desc = res.getString(R.string.gallery_toolbar_new_tab_enabled_button_description);
            drawable = DrawableLoader.load(toolbar.getContext(), R.string.gallery_toolbar_new_tab_enabled);
        } else {
            desc = res.getString(R.string.gallery_toolbar_new_tab_disabled_button_description);
            drawable = DrawableLoader.load(toolbar.getContext(), R.string.gallery_toolbar_new_tab_disabled);
        }

        View widget = toolbar.toolbarView.findViewById(R.id.gallery_toolbar_new_tab_button);
        widget.setEnabled(enabled);
        // The layout may supply an image-only button or a text view; the image button gets just
        // the drawable, the text view gets the description as its label plus the drawable.
        if (widget instanceof ImageView) {
            ((ImageView) widget).setImageDrawable(drawable);
        } else {
            StylingTextView tv = (StylingTextView) widget;
            tv.setText(desc);
            tv.setDrawables(drawable, null, true);
        }
    }

    public final void updateMenuVisibility() {
        ImageView menuButton = (ImageView) toolbarView.findViewById(R.id.gallery_toolbar_menu_button);
        AppUtils.setEnabledState(menuButton, true);
        AppCore.refreshState();

        // INVISIBLE rather than GONE keeps the button's space, so the rest of the toolbar does not
        // shift.
        menuButton.setVisibility(
                DeviceInfo.shouldShowMenuButton() ? View.VISIBLE : View.INVISIBLE);
    }
}
