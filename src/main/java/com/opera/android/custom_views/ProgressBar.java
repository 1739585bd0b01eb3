/*
 * A horizontal progress bar that fills a rounded background rectangle with a second rounded
 * rectangle sized to the current progress fraction, growing from the right edge under RTL.
 * setProgress either jumps straight to a value or starts a ValueAnimator whose frames feed
 * applyProgress through onAnimationUpdate. Both paths update the progress rectangle, and a
 * ProgressVisibilityEvent is posted whenever the bar moves into or out of its active range.
 * onLayout must run before the rectangles hold real bounds. onDraw can also sweep a gradient shine
 * across the filled part for 400 ms after shineStartTime is set.
 */
package com.opera.android.custom_views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import unnamed.AppUtils;
import unnamed.DensityUtils;
import unnamed.EventBus;
import unnamed.ResourceIds;
import unnamed.Interpolators;
import unnamed.ProgressVisibilityEvent;
import unnamed.LayoutDirectionHelper;
import unnamed.DirectionalView;

public class ProgressBar extends View implements ValueAnimator.AnimatorUpdateListener, DirectionalView {
    /**
     * The shine moves this far beyond its own width, so onDraw's full sweep spans SHINE_WIDTH +
     * SHINE_TRAVEL pixels.
     */
    private static final int SHINE_TRAVEL = (int) DensityUtils.dpToPx(160.0F);
    public static final int SHINE_WIDTH = (int) DensityUtils.dpToPx(100.0F);

    /**
     * When set, a bar at full progress stays active and visible.
     */
    public boolean indeterminate;
    private boolean rtl;
    private int color;
    private float cornerRadius;
    /**
     * Fraction currently drawn, normally 0..1; targetProgress is the end value of a running
     * animation.
     */
    public float progress;
    private float targetProgress;
    private final Rect bounds = new Rect();
    public final RectF progressRect = new RectF();
    private final RectF backgroundRect = new RectF();
    private final Paint progressPaint = new Paint();
    private final Paint backgroundPaint = new Paint();
    private final ValueAnimator animator = new ValueAnimator();
    private LayoutDirectionHelper directionHelper;
    private Drawable shineDrawable;
    /**
     * Start time of the shine in System.currentTimeMillis() units; 0 means no shine, and onDraw
     * resets it to 0 once 400 ms have passed.
     */
    public long shineStartTime;

    public ProgressBar(Context context) {
        this(context, null);
    }

    public ProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.animator.addUpdateListener(this);
        TypedArray array = context.obtainStyledAttributes(attrs, ResourceIds.ProgressBar, defStyleAttr, 0);
        this.backgroundPaint.setColor(array.getColor(2, 0));
        this.progressPaint.setColor(array.getColor(3, 0));
        array.recycle();
        this.directionHelper = new LayoutDirectionHelper(context, this, attrs);
    }

    /**
     * A gradientColor of 0 leaves the shine drawable as it was, possibly null.
     */
    public final void setColors(int backgroundColor, int progressColor, int gradientColor) {
        this.progressPaint.setColor(progressColor);
        this.backgroundPaint.setColor(backgroundColor);
        this.color = gradientColor;
        this.updateGradient();
        this.invalidate();
    }

    private void updateGradient() {
        // The gradient runs from transparent to alpha 191, with the opaque end facing the
        // direction of fill, so the shine leads with its bright edge.
        if (this.color != 0) {
            GradientDrawable.Orientation orientation = this.rtl
                    ? GradientDrawable.Orientation.RIGHT_LEFT
                    : GradientDrawable.Orientation.LEFT_RIGHT;
            this.shineDrawable = new GradientDrawable(orientation, new int[]{
                    AppUtils.withAlpha(this.color, 0),
                    AppUtils.withAlpha(this.color, 191)
            });
        }
    }

    public final void setProgress(float newProgress, boolean animated) {
        // Comparing against the animation target means a repeated call with the same target does
        // not restart a running animation.
        float currentProgress = isAnimating() ? this.targetProgress : this.progress;
        if (newProgress == currentProgress) {
            return;
        }
        int duration = animated ? 250 : 0;
        // Decreases always jump; for example, with progress at 0.6 a request for 0.3 is applied at
        // once even when animated is true.
        if (newProgress < this.progress) {
            duration = 0;
        }
        if (duration > 0) {
            Interpolator interpolator;
            // A running animation is restarted from the currently drawn value with a different
            // interpolator, so the bar does not snap back.
            if (this.isAnimating()) {
                this.animator.cancel();
                interpolator = Interpolators.INTERRUPT;
            } else {
                interpolator = Interpolators.STANDARD;
            }
            this.targetProgress = newProgress;
            this.animator.setFloatValues(this.progress, this.targetProgress);
            this.animator.setDuration(duration);
            this.animator.setInterpolator(interpolator);
            this.animator.start();
            this.invalidate();
        } else {
            // Cancelling first stops a running animation from overwriting the jumped value on a
            // later frame.
            this.animator.cancel();
            this.targetProgress = newProgress;
            this.applyProgress(newProgress);
            this.invalidate();
        }
    }

    public final boolean isActive() {
        return this.isActiveAt(this.progress);
    }

    /**
     * Example: 0 is never active, 0.5 always is, and 1.0 is active only when indeterminate.
     */
    private boolean isActiveAt(float value) {
        return value > 0.0f && (value < 1.0f || this.indeterminate);
    }

    private void applyProgress(float newProgress) {
        if (this.progress != newProgress) {
            boolean active = this.isActiveAt(newProgress);
            // This must be computed before progress is assigned, so the event fires only when the
            // value crosses into or out of the active range.
            boolean activeChanged = active != this.isActiveAt(this.progress);
            this.progress = newProgress;
            this.updateProgressRect();
            if (activeChanged) {
                EventBus.post(new ProgressVisibilityEvent(active));
            }
        }
    }

    private boolean isAnimating() {
        return this.animator.isStarted() && this.animator.isRunning();
    }

    private void updateProgressRect() {
        // Only the growing edge moves; the other edge stays where onLayout put it. Example: a 200
        // px width at 0.25 gives 50, so right = left + 50 in LTR and left = right - 50 in RTL.
        int width = (int) (this.bounds.width() * this.progress);
        if (this.rtl) {
            this.progressRect.left = this.bounds.right - width;
            return;
        }
        this.progressRect.right = this.bounds.left + width;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // Each frame goes through applyProgress, so visibility events can fire partway through an
        // animation.
        this.applyProgress((Float) valueAnimator.getAnimatedValue());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // These are local coordinates inside the padding. The arguments are in parent coordinates,
        // so the width is right - left.
        this.bounds.set(this.getPaddingLeft(), this.getPaddingTop(), right - left - this.getPaddingRight(), bottom - top - this.getPaddingBottom());
        // Both rectangles are reset to the full bounds, and then only the progress edge is moved.
        this.progressRect.set(this.bounds);
        this.backgroundRect.set(this.bounds);
        this.updateProgressRect();
    }

    @Override
    public void onDraw(Canvas canvas) {
        boolean shouldInvalidate = false;
        // The next frame is requested before the inactive early return, so an animation keeps
        // ticking even while nothing is drawn.
        if (isAnimating()) {
            postInvalidateOnAnimation();
            shouldInvalidate = true;
        }
        if (!isActive()) {
            return;
        }
        canvas.drawRoundRect(backgroundRect, cornerRadius, cornerRadius, backgroundPaint);
        canvas.drawRoundRect(progressRect, cornerRadius, cornerRadius, progressPaint);
        if (this.shineDrawable != null && this.shineStartTime != 0) {
            long now = System.currentTimeMillis();
            long delta = now - this.shineStartTime;
            // Once the shine has run its 400 ms it is switched off; nothing else remains to draw
            // at this point.
            if (delta >= 400) {
                this.shineStartTime = 0;
                return;
            }
            this.shineDrawable.setBounds(0, 0, SHINE_WIDTH, canvas.getHeight());
            canvas.save();
            // Clipping to the filled area hides any part of the shine outside the progress
            // rectangle.
            canvas.clipRect(this.progressRect);
            int totalWidth = SHINE_WIDTH + SHINE_TRAVEL;
            // dx grows linearly from 0 to totalWidth over 400 ms. In LTR the drawable starts at
            // [right - totalWidth, right - SHINE_TRAVEL] and ends at [right, right + SHINE_WIDTH],
            // so it slides out through the fill edge. RTL mirrors this toward the left edge.
            int dx = (int) (delta / 400f * totalWidth);
            if (this.rtl) {
                canvas.translate(this.progressRect.left + SHINE_TRAVEL - dx, 0.0f);
            } else {
                canvas.translate(this.progressRect.right - totalWidth + dx, 0.0f);
            }
            // The shine fades in over the first 166 ms; for example, delta 83 gives alpha 0.5, or
            // 127 out of 255.
            float alpha = Math.min(delta, 166L) / 166f;
            this.shineDrawable.setAlpha((int) (255.0f * alpha));
            this.shineDrawable.draw(canvas);
            canvas.restore();
            // This keeps frames coming until the shine ends, without posting twice when an
            // animation already did.
            if (!shouldInvalidate) {
                postInvalidateOnAnimation();
            }
        }
    }

    @Override
    public final LayoutDirectionHelper getDirectionHelper() {
        return this.directionHelper;
    }

    @Override
    public final DirectionalView getDirectionalView() {
        return AppUtils.findDirectionalParent(this);
    }

    @Override
    public final void onRtlChanged(boolean rtl) {
        // The direction is read from the helper, and the gradient is rebuilt so its orientation
        // follows.
        this.rtl = directionHelper.isRtl();
        this.updateGradient();
    }
}
