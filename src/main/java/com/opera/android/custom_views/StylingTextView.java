package com.opera.android.custom_views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import unnamed.ThemeAware;

/** A text view whose compound drawables sit at its start and end and whose state follows the theme. */
public class StylingTextView extends TextView implements ThemeAware {
    public StylingTextView(Context context) {
        super(context);
    }

    public StylingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StylingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** With relative true the drawables follow the layout direction; else start is left. */
    public void setDrawables(Drawable start, Drawable end, boolean relative) {
        if (relative) {
            setCompoundDrawablesRelativeWithIntrinsicBounds(start, null, end, null);
        } else {
            setCompoundDrawablesWithIntrinsicBounds(start, null, end, null);
        }
    }

    @Override
    public void onThemeChanged() {
        refreshDrawableState();
    }

    public void applyGravity(int gravity) {
        setGravity(gravity);
    }
}
