/*
 * Edit text whose background is styled by a ViewStyler and that can carry one extra drawable
 * state. The styler reads its attributes from the styled attributes when an AttributeSet is given.
 * Configuration changes and drawable-state changes are passed on to the styler, and draw applies
 * the styler to the background just before painting.
 */
package com.opera.android.custom_views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import unnamed.ResourceIds;
import unnamed.SelectionAware;
import unnamed.ViewStyler;

public class StylingEditText extends ObservableEditText implements SelectionAware {
    private final ViewStyler styler;
    private static final int[] styleAttrs = { 2130772115 };
    private boolean extraState;

    public StylingEditText(Context context) {
        super(context);
        // This constructor reads no attributes, so the styler keeps whatever ViewStyler.create set
        // up.
        this.styler = ViewStyler.create(this, 1);
    }

    public StylingEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.styler = ViewStyler.create(this, 1);
        loadAttributes(context, attrs);
    }

    public StylingEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.styler = ViewStyler.create(this, 1);
        loadAttributes(context, attrs);
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.StylingEditText);
        this.styler.readAttributes(a, 0);
        a.recycle();
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Room for the extra state is reserved when calling the base class, because
        // mergeDrawableStates writes into that reserved room.
        final int offset = extraState ? styleAttrs.length : 0;
        final int[] drawableState = super.onCreateDrawableState(extraSpace + offset);
        if (extraState)
            mergeDrawableStates(drawableState, styleAttrs);
        return drawableState;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        styler.onConfigurationChanged();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        styler.onDrawableStateChanged();
    }

    @Override
    @SuppressLint("WrongCall")
    public void draw(Canvas canvas) {
        Drawable bg = getBackground();
        // Applied on every draw, so the background reflects the latest state and configuration
        // before the base class paints it.
        styler.applyTo(bg);
        super.draw(canvas);
    }

    @Override
    public final void setExtraState(boolean state) {
        // Only a real change rebuilds the drawable state. Repeated calls with the same value do
        // nothing.
        if (extraState != state) {
            extraState = state;
            refreshDrawableState();
        }
    }
}
