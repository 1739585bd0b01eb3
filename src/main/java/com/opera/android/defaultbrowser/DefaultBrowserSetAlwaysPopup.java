/*
 * Shows the settings-menu variant of the set-default prompt, with one confirm button whose handler
 * hides the popup, posts a CONFIRMED event and opens the system default-browser settings. Its
 * SHOWN and CONFIRMED events use the SettingsSetDefault type, which keeps them apart from the
 * automatic prompt's events. No cancel handler is attached in this class.
 */
package com.opera.android.defaultbrowser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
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

public class DefaultBrowserSetAlwaysPopup extends BasePopupView {

    public static PopupDescriptor getDescriptor() {
        return new PopupDescriptor(R.layout.popup_default_browser_settings);
    }

    public DefaultBrowserSetAlwaysPopup(Context context) {
        super(context);
    }

    public DefaultBrowserSetAlwaysPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DefaultBrowserSetAlwaysPopup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public final void onShown() {
        super.onShown();
        EventBus.post(new DefaultBrowserEvent(DefaultBrowserEventType.SettingsSetDefault, DefaultBrowserChoice.SHOWN));
    }

    @Override
    protected final int getAnimationDuration() {
        // Same duration resource as the clear-default popup.
        return getResources().getInteger(R.integer.set_default_browser_popup_animation_duration_ms);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        findViewById(R.id.setting_popup_defaultapp_yes).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                // Order is hide, then post the event, then open the settings screen.
                hide();
                EventBus.post(new DefaultBrowserEvent(DefaultBrowserEventType.SettingsSetDefault, DefaultBrowserChoice.CONFIRMED));
                DefaultBrowserHelper.openDefaultBrowserSettings(getContext());
            }
        });

        // The how-to text reuses the automatic prompt's middle-text format string, filled with the
        // browser name, but is placed in this layout's menu-text view.
        String browserName = getResources().getString(R.string.browser_name);
        String middleText = getResources().getString(R.string.default_browser_howto_middle_text, browserName);
        ((TextView) findViewById(R.id.default_browser_howto_menu_text)).setText(middleText);
    }
}
