/*
 * Tab strip that can squeeze its tabs into a band of fixed width by padding both sides while
 * measuring. A dimension attribute sets the band width, and the base class's own tab padding is
 * set to zero by reflection at construction. onMeasure remembers how much padding it added, so the
 * next pass can subtract it and start again from the original padding.
 */
package com.opera.android.custom_views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.PagerTabStrip;
import android.util.AttributeSet;
import android.view.View;

import java.lang.reflect.Field;

import unnamed.ResourceIds;

public class SpacingPagerTabStrip extends PagerTabStrip {
    /**
     * Band width in pixels. -1, or any value not below the measured width, leaves the padding
     * alone. Only the constructor that takes an AttributeSet reads it.
     */
    int spacing = -1;

    public SpacingPagerTabStrip(Context context) {
        super(context);
        resetParentPadding();
    }

    public SpacingPagerTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        resetParentPadding();
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.SpacingPagerTabStrip);
        this.spacing = a.getDimensionPixelSize(0, this.spacing);
        a.recycle();
    }

    /**
     * Padding added on each side by the last onMeasure, which the next pass subtracts again.
     */
    private int leftOffset, rightOffset;

    private void resetParentPadding() {
        try {
            // Zeroes the base class's tab padding by reflection. If the field is missing or
            // inaccessible, its value is left as is.
            Field paddingField = PagerTabStrip.class.getDeclaredField("mTabPadding");
            try {
                paddingField.setAccessible(true);
                paddingField.setInt(this, 0);
            } catch (final IllegalArgumentException e) {
            } catch (final IllegalAccessException e) {
            }
        } catch (NoSuchFieldException ignore) {
        }
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int width = View.MeasureSpec.getSize(widthMeasureSpec);

        // Padding without the offsets added by the previous measure pass
        int baseLeft = getPaddingLeft() - leftOffset;
        int baseRight = getPaddingRight() - rightOffset;

        int paddingLeft = baseLeft;
        int paddingRight = baseRight;

        // Example: width 1000, spacing 600 and base padding 0 on both sides give extra 400, so the
        // padding is 200 on the left and 200 on the right, and both offsets become 200.
        if (spacing > 0 && spacing < width) {
            int extra = width - spacing;
            paddingLeft = extra / 2 - (baseRight - baseLeft);
            paddingRight = extra - paddingLeft;
        }
        // When spacing is off, the offsets fall back to zero, which removes any padding an earlier
        // pass added.
        leftOffset = paddingLeft - baseLeft;
        rightOffset = paddingRight - baseRight;

        setPadding(paddingLeft, getPaddingTop(), paddingRight, getPaddingBottom());

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
