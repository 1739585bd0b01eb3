/*
 * Replaces the fading edges of a horizontal scroller with an indicator drawable at each edge that
 * has more content beyond it. The fading-edge strengths set each indicator's alpha. Children are
 * clipped short of a visible indicator, so it gets its own band of width indicatorOffset. One
 * drawable serves both sides and is mirrored on the left.
 */
package com.opera.android.custom_views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import unnamed.DrawableLoader;

public class IndicatingHorizontalScrollView extends HorizontalScrollView {
    private final Drawable indicator;
    private final int indicatorWidth;
    private final int indicatorHeight;
    /**
     * A dimension resource plus the indicator width: the band reserved at an edge whose indicator
     * is shown.
     */
    private final int indicatorOffset;

    public IndicatingHorizontalScrollView(Context context) {
        super(context);
        indicator = DrawableLoader.load(getContext(), 2131297310);
        indicatorWidth = indicator.getIntrinsicWidth();
        indicatorHeight = indicator.getIntrinsicHeight();
        indicatorOffset = getResources().getDimensionPixelOffset(2131493144) + indicatorWidth;
        // Children are not clipped to the padding; dispatchDraw does its own clipping instead.
        setClipToPadding(false);
        setHorizontalFadingEdgeEnabled(true);
        // Fading edges twice the band length are enabled so that dispatchDraw can read their
        // strengths.
        setFadingEdgeLength(indicatorOffset * 2);
    }

    public IndicatingHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        indicator = DrawableLoader.load(getContext(), 2131297310);
        indicatorWidth = indicator.getIntrinsicWidth();
        indicatorHeight = indicator.getIntrinsicHeight();
        indicatorOffset = getResources().getDimensionPixelOffset(2131493144) + indicatorWidth;
        setClipToPadding(false);
        setHorizontalFadingEdgeEnabled(true);
        setFadingEdgeLength(indicatorOffset * 2);
    }

    public IndicatingHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        indicator = DrawableLoader.load(getContext(), 2131297310);
        indicatorWidth = indicator.getIntrinsicWidth();
        indicatorHeight = indicator.getIntrinsicHeight();
        indicatorOffset = getResources().getDimensionPixelOffset(2131493144) + indicatorWidth;
        setClipToPadding(false);
        setHorizontalFadingEdgeEnabled(true);
        setFadingEdgeLength(indicatorOffset * 2);
    }

    /**
     * Because isPaddingOffsetRequired returns true, View shifts the fading-edge area inward by
     * these offsets, one band on each side.
     */
    @Override
    protected int getLeftPaddingOffset() {
        return indicatorOffset;
    }

    @Override
    protected int getRightPaddingOffset() {
        return -indicatorOffset;
    }

    @Override
    protected boolean isPaddingOffsetRequired() {
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Strengths from 0 to 1 become alpha values, so 0.5 gives 127; when both are zero there is
        // nothing to indicate and the children draw as usual.
        final int leftFadingEdgeStrength = (int) (getLeftFadingEdgeStrength() * 255);
        final int rightFadingEdgeStrength = (int) (getRightFadingEdgeStrength() * 255);
        if (leftFadingEdgeStrength == 0 && rightFadingEdgeStrength == 0) {
            super.dispatchDraw(canvas);
        } else {
            final int viewWidth = getWidth();
            final int viewHeight = getHeight();
            // Centers the indicator in the padded height, rounding up: height 48, no padding and a
            // 24 px drawable give 12.
            final int indicatorY = getPaddingTop() + ((getHeight() - getPaddingBottom() - getPaddingTop() - indicatorHeight + 1) / 2);
            final int sx = getScrollX();

            // The clip is in scrolled coordinates, hence sx, and trims a band only on sides that
            // show an indicator.
            int count = canvas.save(Canvas.CLIP_SAVE_FLAG);
            canvas.clipRect(
                    sx + (leftFadingEdgeStrength > 0 ? indicatorOffset : 0),
                    0,
                    sx + viewWidth - (rightFadingEdgeStrength > 0 ? indicatorOffset : 0),
                    viewHeight
            );
            super.dispatchDraw(canvas);
            canvas.restoreToCount(count);

            if (leftFadingEdgeStrength > 0) {
                int savedCount = canvas.save();
                // Mirroring about the translated point makes the drawable extend leftward,
                // covering sx + indicatorOffset − indicatorWidth to sx + indicatorOffset.
                canvas.translate(sx + indicatorOffset, indicatorY);
                canvas.scale(-1f, 1f);
                indicator.setAlpha(leftFadingEdgeStrength);
                indicator.setBounds(0, 0, indicatorWidth, indicatorHeight);
                indicator.draw(canvas);
                canvas.restoreToCount(savedCount);
            }
            if (rightFadingEdgeStrength > 0) {
                // The right indicator ends indicatorOffset − indicatorWidth short of the right
                // edge, the same gap the left one keeps.
                int indicatorX = sx + viewWidth - indicatorOffset;
                indicator.setAlpha(rightFadingEdgeStrength);
                indicator.setBounds(indicatorX, indicatorY, indicatorX + indicatorWidth, indicatorY + indicatorHeight);
                indicator.draw(canvas);
            }
        }
    }
}
