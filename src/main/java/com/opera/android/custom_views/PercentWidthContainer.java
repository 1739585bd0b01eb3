/*
 * A FrameLayout that sizes each child whose layout width is 0 to a fraction of the container's
 * inner width. One fraction applies in portrait and another in landscape, each read from
 * attributes with a default of 1.0. Orientation is read when inflation finishes and on
 * configuration changes, and a real flip requests a new layout. Children with any other width, or
 * any child when the parent width is 0, measure as usual.
 */
package com.opera.android.custom_views;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import unnamed.ResourceIds;

public class PercentWidthContainer extends FrameLayout {
    /**
     * Starts false, so the portrait fraction applies until updateOrientation first runs.
     */
    private boolean landscape;
    private float portraitPercent;
    private float landscapePercent;

    public PercentWidthContainer(Context context) {
        super(context);
        // Defaults are set before the attributes are read, so they act as fallbacks for missing
        // values.
        this.portraitPercent = 1.0f;
        this.landscapePercent = 1.0f;
        loadPercentAttributes(context, null);
    }

    public PercentWidthContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.portraitPercent = 1.0f;
        this.landscapePercent = 1.0f;
        loadPercentAttributes(context, attrs);
    }

    public PercentWidthContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.portraitPercent = 1.0f;
        this.landscapePercent = 1.0f;
        loadPercentAttributes(context, attrs);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateOrientation(newConfig);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        updateOrientation(getResources().getConfiguration());
    }

    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
        int parentWidth = MeasureSpec.getSize(parentWidthMeasureSpec);
        // A layout width of exactly 0 opts a child in; a parent width of 0 leaves nothing to take
        // a fraction of.
        if (layoutParams.width != 0 || parentWidth <= 0) {
            super.measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed);
            return;
        }
        int horizontalPadding = getPaddingLeft() + getPaddingRight();
        float percent = this.landscape ? this.landscapePercent : this.portraitPercent;
        // Example: parent width 1000, padding 40 and fraction 0.8 give an exact 768. Horizontal
        // margins and widthUsed do not reduce it, while the height spec still accounts for
        // vertical padding, margins and heightUsed.
        child.measure(MeasureSpec.makeMeasureSpec((int) ((parentWidth - horizontalPadding) * percent), MeasureSpec.EXACTLY), getChildMeasureSpec(parentHeightMeasureSpec, (((getPaddingTop() + getPaddingBottom()) + layoutParams.topMargin) + layoutParams.bottomMargin) + heightUsed, layoutParams.height));
    }

    private void loadPercentAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceIds.PercentWidthContainer);
            // Index 1 of the styleable array holds the landscape fraction and index 0 the portrait
            // one.
            this.landscapePercent = typedArray.getFloat(1, this.landscapePercent);
            this.portraitPercent = typedArray.getFloat(0, this.portraitPercent);
            typedArray.recycle();
        }
    }

    private void updateOrientation(Configuration config) {
        // A re-layout is requested only when the orientation actually flips.
        boolean newLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (newLandscape != this.landscape) {
            this.landscape = newLandscape;
            requestLayout();
        }
    }
}
