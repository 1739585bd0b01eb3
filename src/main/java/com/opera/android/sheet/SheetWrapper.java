/*
 * Holds a sheet's Dimmer child, looked up by id once the layout is inflated, and ties it to the
 * window lifetime: it is registered with DimmerUtils on attach and unregistered on detach.
 */
package com.opera.android.sheet;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.opera.android.Dimmer;
import com.opera.android.R;

import unnamed.DimmerUtils;

/**
 * An empty wrapper for a Sheet with a Dimmer view.
 */
public class SheetWrapper extends FrameLayout {

    public SheetWrapper(Context context) {
        super(context);
    }

    public SheetWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SheetWrapper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Assigned only in onFinishInflate, so it stays null when this view is constructed without
     * inflation.
     */
    public Dimmer dimmer;

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        dimmer = (Dimmer) findViewById(R.id.dimmer);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        DimmerUtils.attach(dimmer);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaches the dimmer before the superclass call, mirroring attach, which runs after it.
        DimmerUtils.detach(dimmer);
        super.onDetachedFromWindow();
    }
}
