/*
 * Settings row pairing a title and optional subtitle with a switch; it acts as a Checkable by
 * passing check state through to that switch. Clicking anywhere on the row toggles the switch, and
 * each change then reaches stateListener through the internal checked listener, unless it was made
 * with setCheckedSilently. Subtitle presence sets title gravity, subtitle visibility and minimum
 * height.
 */
package com.opera.android.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.opera.android.R;
import com.opera.android.custom_views.LayoutDirectionLinearLayout;
import com.opera.android.custom_views.StylingTextView;
import com.opera.android.custom_views.compat.SwitchCompat;

import unnamed.ResourceIds;
import unnamed.TypedArrays;
import unnamed.SwitchStateListener;

public class SwitchButton extends LayoutDirectionLinearLayout implements Checkable {

    private final StylingTextView title;
    private final TextView subtitle;
    final SwitchCompat switchView;
    /**
     * May be null; callers set it to hear about check changes, with this row as the source.
     */
    public SwitchStateListener stateListener;
    private final CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Passes the row rather than the inner switch and drops the flag, so listeners read
            // isChecked.
            if (stateListener != null)
                stateListener.onCheckedChanged(SwitchButton.this);
        }
    };

    public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.compat_switch_button, this);
        title = findViewById(R.id.title);
        subtitle = findViewById(R.id.subtitle);
        switchView = findViewById(R.id.settings_switch);
        setSubtitle("");
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.SettingsStatusButton);
            if (a.hasValue(R.styleable.SettingsStatusButton_settingTitle))
                setTitle(TypedArrays.getString(a, R.styleable.SettingsStatusButton_settingTitle));
            if (a.hasValue(R.styleable.SettingsStatusButton_settingSubtitle))
                setSubtitle(TypedArrays.getString(a, R.styleable.SettingsStatusButton_settingSubtitle));
            a.recycle();
        }
        // Attached only after attributes are applied, so setup does not notify it.
        switchView.setOnCheckedChangeListener(checkedListener);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling goes through the switch, so a row click notifies stateListener just
                // like a direct switch change.
                toggle();
            }
        });
    }

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void setChecked(boolean checked) {
        // Notifies stateListener when the state actually changes; setCheckedSilently avoids that.
        switchView.setChecked(checked);
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        // Applied to the switch too, so the switch cannot be tapped on its own while the row is
        // not clickable.
        switchView.setClickable(clickable);
    }

    public final void setCheckedSilently(boolean checked) {
        // The listener is detached around the change and then reattached, so stateListener hears
        // nothing of it.
        switchView.setOnCheckedChangeListener(null);
        switchView.setChecked(checked);
        switchView.setOnCheckedChangeListener(checkedListener);
    }

    @Override
    public boolean isChecked() {
        return switchView.isChecked();
    }

    @Override
    public void toggle() {
        switchView.toggle();
    }

    private void setTitle(String text) {
        title.setText(text);
    }

    public final void setTitleResource(int id) {
        setTitle(getContext().getString(id));
    }

    public final void setSubtitle(CharSequence text) {
        // Text must not be null; empty text hides the subtitle and centers the title.
        title.applyGravity((text.length() == 0) ? Gravity.CENTER_VERTICAL : Gravity.BOTTOM);
        subtitle.setVisibility((text.length() == 0) ? View.GONE : View.VISIBLE);
        subtitle.setText(text);
    }

    public final void setSubtitleResource(int id) {
        setSubtitle(getContext().getString(id));
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        title.setEnabled(enabled);
        subtitle.setEnabled(enabled);
        // The switch is disabled with the row so it neither renders nor responds as enabled.
        switchView.setEnabled(enabled);
    }

    @Override
    protected int getSuggestedMinimumHeight() {
        // Taller minimum height only when both title and subtitle are visible.
        return getResources().getDimensionPixelSize(title.getVisibility() == View.VISIBLE && subtitle.getVisibility() == View.VISIBLE ?
                R.dimen.settings_status_button_with_subtitle_height : R.dimen.settings_button_height);
    }
}
