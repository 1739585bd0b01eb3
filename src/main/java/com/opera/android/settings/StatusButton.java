/*
 * Settings row with a title and optional subtitle, configured from SettingsStatusButton
 * attributes, that carries a mode and reports handled clicks on the EventBus. Each constructor
 * sets mode to DEFAULT before init, because init compares the mode attribute against it. Subtitle
 * presence sets title gravity, subtitle visibility and minimum height.
 */
package com.opera.android.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.opera.android.R;
import com.opera.android.custom_views.LayoutDirectionLinearLayout;
import com.opera.android.custom_views.StylingTextView;

import unnamed.EventBus;
import unnamed.ResourceIds;
import unnamed.ClickEvent;
import unnamed.TypedArrays;
import unnamed.StatusButtonMode;

public class StatusButton extends LayoutDirectionLinearLayout {

    private StylingTextView title;
    private TextView subtitle;
    /**
     * Holds a StatusButtonMode constant; the XML attribute stores it minus one.
     */
    public int mode;

    public StatusButton(Context context) {
        super(context);
        mode = StatusButtonMode.DEFAULT;
        init(context, null);
    }

    public StatusButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mode = StatusButtonMode.DEFAULT;
        init(context, attrs);
    }

    public StatusButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mode = StatusButtonMode.DEFAULT;
        init(context, attrs);
    }

    private void setTitle(String text) {
        title.setText(text);
    }

    public final void setTitleResource(int id) {
        setTitle(getContext().getString(id));
    }

    public final String getTitle() {
        return title.getText().toString();
    }

    public final void setSubtitle(CharSequence text) {
        // Empty text hides the subtitle and centers the title vertically; text must not be null.
        title.applyGravity((text.length() == 0) ? Gravity.CENTER_VERTICAL : Gravity.BOTTOM);
        subtitle.setVisibility((text.length() == 0) ? View.GONE : View.VISIBLE);
        subtitle.setText(text);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        title.setEnabled(enabled);
        subtitle.setEnabled(enabled);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.status_button, this);
        title = findViewById(R.id.title);
        subtitle = findViewById(R.id.subtitle);
        setSubtitle("");
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.SettingsStatusButton);
            if (a.hasValue(R.styleable.SettingsStatusButton_settingTitle))
                setTitle(TypedArrays.getString(a, R.styleable.SettingsStatusButton_settingTitle));
            if (a.hasValue(R.styleable.SettingsStatusButton_settingSubtitle))
                setSubtitle(TypedArrays.getString(a, R.styleable.SettingsStatusButton_settingSubtitle));
            // The fallback passed in equals the current mode minus one, so a missing attribute
            // leaves mode unchanged.
            int modeId = a.getInteger(R.styleable.SettingsStatusButton_settingMode, mode - 1);
            if (modeId != mode - 1) {
                // Only the SECONDARY value selects SECONDARY; any unknown value falls back to
                // DEFAULT.
                if (modeId == StatusButtonMode.DEFAULT - 1)
                    mode = StatusButtonMode.DEFAULT;
                else if (modeId == StatusButtonMode.SECONDARY - 1)
                    mode = StatusButtonMode.SECONDARY;
                else
                    mode = StatusButtonMode.DEFAULT;
            }
            a.recycle();
        }
    }

    @Override
    public boolean performClick() {
        // View.performClick returns true only when a click listener ran, so the ClickEvent is
        // posted only for clicks something handled.
        if (super.performClick()) {
            EventBus.post(new ClickEvent(this));
            return true;
        }
        return false;
    }

    @Override
    protected int getSuggestedMinimumHeight() {
        // Uses the taller subtitle height only when both texts are visible.
        return getResources().getDimensionPixelSize(title.getVisibility() == View.VISIBLE && subtitle.getVisibility() == View.VISIBLE ?
                R.dimen.settings_status_button_with_subtitle_height : R.dimen.settings_button_height);
    }
}
