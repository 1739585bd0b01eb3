/*
 * Settings row widget that inflates a title, an optional subtitle and an arrow into itself and
 * configures them from SettingsStatusButton attributes. The subtitle text drives the layout: an
 * empty one hides the subtitle and centers the title, and when both are visible a taller minimum
 * height is used.
 */
package com.opera.android.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.opera.android.R;
import com.opera.android.custom_views.LayoutDirectionLinearLayout;
import com.opera.android.custom_views.StylingTextView;

import unnamed.ResourceIds;

public class SpinnerButton extends LayoutDirectionLinearLayout {

    private final StylingTextView title;
    private final TextView subtitle;
    private final ImageView arrow;

    public SpinnerButton(Context context) {
        this(context, null);
    }

    public SpinnerButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpinnerButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.spinner_button, this);

        title = findViewById(R.id.title);
        subtitle = findViewById(R.id.subtitle);
        arrow = findViewById(R.id.arrow);

        // Called before attributes are read so a button without a subtitle attribute starts with
        // the subtitle hidden and the title centered.
        setSubtitle("");

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.SettingsStatusButton);
            if (a.hasValue(R.styleable.SettingsStatusButton_settingTitle))
                setTitle(a.getString(R.styleable.SettingsStatusButton_settingTitle));
            if (a.hasValue(R.styleable.SettingsStatusButton_settingSubtitle))
                setSubtitle(a.getString(R.styleable.SettingsStatusButton_settingSubtitle));
            a.recycle();
        }
    }

    public final void setTitle(String text) {
        title.setText(text);
    }

    public final void setSubtitle(CharSequence text) {
        // Text must not be null, since length() is called on it; empty text hides the subtitle and
        // centers the title.
        title.applyGravity((text.length() == 0) ? Gravity.CENTER_VERTICAL : Gravity.BOTTOM);
        subtitle.setVisibility((text.length() == 0) ? View.GONE : View.VISIBLE);
        subtitle.setText(text);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Children are disabled along with the row so they render in the disabled state.
        title.setEnabled(enabled);
        subtitle.setEnabled(enabled);
        arrow.setEnabled(enabled);
    }

    @Override
    protected int getSuggestedMinimumHeight() {
        // Taller only when both title and subtitle are visible, which follows the last setSubtitle
        // call.
        return getResources().getDimensionPixelSize(title.getVisibility() == View.VISIBLE && subtitle.getVisibility() == View.VISIBLE ?
                R.dimen.settings_status_button_with_subtitle_height : R.dimen.settings_button_height);
    }
}
