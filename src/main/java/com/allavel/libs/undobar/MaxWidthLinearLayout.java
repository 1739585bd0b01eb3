/*
 * Caps the width a linear layout measures itself with at an optional maximum read from the
 * standard maxWidth attribute. Constructors that receive attributes read the cap once, and
 * onMeasure then shrinks the incoming width spec to the cap, keeping its mode, before normal
 * measuring runs.
 */
package com.allavel.libs.undobar;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;

import com.opera.android.custom_views.LayoutDirectionLinearLayout;

public class MaxWidthLinearLayout extends LayoutDirectionLinearLayout {
    /**
     * Cap in pixels: 0 when no attributes were given, -1 when attributes lack maxWidth, and any
     * value at or below 0 turns the cap off.
     */
    protected int maxWidth;

    public MaxWidthLinearLayout(final Context context) {
        super(context);

        applyAttributes(null);
    }

    public MaxWidthLinearLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        applyAttributes(attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public MaxWidthLinearLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        applyAttributes(attrs);
    }

    private void applyAttributes(final AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray appearance = getContext().obtainStyledAttributes(attrs, new int[]{android.R.attr.maxWidth});
            maxWidth = appearance.getDimensionPixelSize(0, -1);
            appearance.recycle();
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int originalWidth = MeasureSpec.getSize(widthMeasureSpec);
        int cappedWidthSpec = widthMeasureSpec;

        // With a cap of 400 and an incoming width of 600, the spec becomes 400 with the same mode;
        // with an incoming width of 300 the spec is passed on unchanged.
        if (maxWidth > 0 && maxWidth < originalWidth) {
            cappedWidthSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.getMode(widthMeasureSpec));
        }

        super.onMeasure(cappedWidthSpec, heightMeasureSpec);
    }

}
