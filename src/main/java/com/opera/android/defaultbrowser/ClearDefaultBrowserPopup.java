/*
 * Shows a popup naming the browser app currently set as the default, with its label and icon, and
 * lets the user clear that default. Showing and confirming are both reported on the event bus
 * under the ClearDefault event type, so a confirm produces a second event after the shown one. The
 * package to clear is read once when the layout is inflated and is used later by the click
 * handler.
 */
package com.opera.android.defaultbrowser;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.opera.android.R;

import unnamed.BasePopupView;
import unnamed.DefaultBrowserChoice;
import unnamed.DefaultBrowserEvent;
import unnamed.DefaultBrowserEventType;
import unnamed.DefaultBrowserHelper;
import unnamed.EventBus;
import unnamed.PopupDescriptor;
import unnamed.SafeClickListener;

public class ClearDefaultBrowserPopup extends BasePopupView {

    /**
     * Layout resource the popup system inflates for this popup.
     */
    public static PopupDescriptor getDescriptor() {
        return new PopupDescriptor(R.layout.popup_default_browser_clear);
    }

    public ClearDefaultBrowserPopup(Context context) {
        super(context);
    }

    public ClearDefaultBrowserPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClearDefaultBrowserPopup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public final void onShown() {
        super.onShown();
        EventBus.post(new DefaultBrowserEvent(DefaultBrowserEventType.ClearDefault, DefaultBrowserChoice.SHOWN));
    }

    @Override
    protected final int getAnimationDuration() {
        // Read from resources, so this popup and the set-always popup share one duration value.
        return getResources().getInteger(R.integer.set_default_browser_popup_animation_duration_ms);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        TextView yesClearDefault = (TextView) findViewById(R.id.popup_default_browser_clear_set);
        // Queried once at inflate time; the captured ActivityInfo supplies the label, the icon and
        // the package cleared on click, so the click acts on the browser that was displayed even
        // if the default changes in between.
        final ActivityInfo activityInfo = DefaultBrowserHelper.getDefaultBrowserInfo(getContext()).activityInfo;
        String browserLabel = activityInfo.loadLabel(getContext().getPackageManager()).toString();
        Drawable browserIcon = activityInfo.loadIcon(getContext().getPackageManager());
        ((TextView) findViewById(R.id.popup_default_browser_clear_text)).setText(browserLabel);
        ((ImageView) findViewById(R.id.popup_default_browser_clear_icon)).setImageDrawable(browserIcon);

        yesClearDefault.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                dismiss();
                // The CONFIRMED event is posted before the helper call, so it is sent even if
                // clearing then throws.
                EventBus.post(new DefaultBrowserEvent(DefaultBrowserEventType.ClearDefault, DefaultBrowserChoice.CONFIRMED));
                DefaultBrowserHelper.clearDefaultBrowser(activityInfo.packageName);
            }
        });
    }
}
