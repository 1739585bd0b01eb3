/*
 * Shows the automatic set-default prompt, whose layout has a set-default button and a close button
 * in each of two sections. Both sections share one confirm listener and one cancel listener, so
 * either copy of a button behaves the same. Confirming hides the popup, posts CONFIRMED and opens
 * the system default-browser settings; closing hides it and posts CANCELLED; showing posts SHOWN,
 * all under the AutomaticSetDefault event type. The subtitle and middle text are format strings
 * filled with the browser name from resources.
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

public class DefaultBrowserPopup extends BasePopupView {

    public static PopupDescriptor getDescriptor() {
        return new PopupDescriptor(R.layout.popup_default_browser);
    }

    public DefaultBrowserPopup(Context context) {
        super(context);
    }

    public DefaultBrowserPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DefaultBrowserPopup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // The two sections hold buttons with the same ids, so each button is looked up inside its
        // own section; a lookup on the whole popup returns only the first match.
        final View topSection = findViewById(R.id.default_browser_top);
        final View bottomSection = findViewById(R.id.default_browser_bottom);

        // One listener instance serves both set-default buttons.
        final SafeClickListener yesSetDefault = new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                hide();
                EventBus.post(new DefaultBrowserEvent(DefaultBrowserEventType.AutomaticSetDefault, DefaultBrowserChoice.CONFIRMED));
                // The settings screen is opened after the popup is hidden and the event is posted.
                DefaultBrowserHelper.openDefaultBrowserSettings(getContext());
            }
        };
        topSection.findViewById(R.id.set_default_button).setOnClickListener(yesSetDefault);
        bottomSection.findViewById(R.id.set_default_button).setOnClickListener(yesSetDefault);

        // The close buttons only hide the popup and record the cancel; the default browser is left
        // untouched.
        SafeClickListener noSetDefault = new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                hide();
                EventBus.post(new DefaultBrowserEvent(DefaultBrowserEventType.AutomaticSetDefault, DefaultBrowserChoice.CANCELLED));
            }
        };
        topSection.findViewById(R.id.close_default_popup_button).setOnClickListener(noSetDefault);
        bottomSection.findViewById(R.id.close_default_popup_button).setOnClickListener(noSetDefault);

        // Both texts are format resources filled with the app's own browser name.
        String browserName = getResources().getString(R.string.browser_name);
        ((TextView) findViewById(R.id.default_browser_subtitle)).setText(
                getResources().getString(R.string.default_browser_howto_title, browserName));
        String middleText = getResources().getString(R.string.default_browser_howto_middle_text, browserName);
        ((TextView) findViewById(R.id.default_browser_howto_middle_text)).setText(middleText);
    }

    @Override
    public final void onShown() {
        super.onShown();
        // Posted after the base class has done its own shown handling.
        EventBus.post(new DefaultBrowserEvent(DefaultBrowserEventType.AutomaticSetDefault, DefaultBrowserChoice.SHOWN));
    }
}
