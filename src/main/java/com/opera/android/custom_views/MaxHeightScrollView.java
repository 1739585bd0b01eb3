/*
 * A ScrollView that caps its own height at a maxHeight read from layout attributes. With no
 * attribute, or through the one-argument constructor, maxHeight stays 0 and the view measures like
 * a plain ScrollView.
 */
package com.opera.android.custom_views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import unnamed.ResourceIds;

public class MaxHeightScrollView extends ScrollView {
    private int maxHeight;

    public MaxHeightScrollView(Context context) {
        super(context);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.MaxHeightScrollView);
        // The current value of 0 is the default when the attribute is absent; match_parent and
        // wrap_content are negative constants and so fail the positive check in onMeasure.
        this.maxHeight = a.getLayoutDimension(0, this.maxHeight);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is replaced entirely, so a smaller parent limit is not applied.
        if (this.maxHeight > 0) {
            // AT_MOST lets content be shorter than maxHeight but never taller.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(this.maxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
