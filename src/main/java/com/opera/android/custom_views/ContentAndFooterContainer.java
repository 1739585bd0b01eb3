/*
 * Stacks two children vertically: the first as content at the top, the second as a footer against
 * the bottom padding edge. The footer is measured first, at most the padded height, and the
 * content is forced to exactly the height that is left; onLayout then places the two in that
 * order. Both children are read by index, so both must exist.
 */
package com.opera.android.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class ContentAndFooterContainer extends ViewGroup {
    public ContentAndFooterContainer(Context context) {
        super(context);
    }

    public ContentAndFooterContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContentAndFooterContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View content = this.getChildAt(0);
        View footer = this.getChildAt(1);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int availableHeight = MeasureSpec.getSize(heightMeasureSpec);
        availableHeight -= this.getPaddingTop();
        availableHeight -= this.getPaddingBottom();
        // The footer is measured first; the content gets exactly the remaining height.
        footer.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.AT_MOST));
        int footerHeight = footer.getMeasuredHeight();
        // Example: a height of 500 with paddings of 10 and 10 and a 60 px footer gives content of
        // exactly 420.
        content.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(availableHeight - footerHeight, MeasureSpec.EXACTLY));
        int contentHeight = content.getMeasuredHeight();
        // The width is the spec size whatever its mode.
        this.setMeasuredDimension(width, footerHeight + contentHeight + this.getPaddingTop() + this.getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        View content = this.getChildAt(0);
        View footer = this.getChildAt(1);
        content.layout(this.getPaddingLeft(), this.getPaddingTop(), this.getPaddingLeft() + content.getMeasuredWidth(), this.getPaddingTop() + content.getMeasuredHeight());
        int footerLeft = this.getPaddingLeft();
        // bottom - top is the container's own height, so the footer's bottom meets the bottom
        // padding edge.
        int footerTop = bottom - top - this.getPaddingBottom() - footer.getMeasuredHeight();
        int footerRight = this.getPaddingLeft() + footer.getMeasuredWidth();
        int footerBottom = bottom - top - this.getPaddingBottom();
        footer.layout(footerLeft, footerTop, footerRight, footerBottom);
    }
}
