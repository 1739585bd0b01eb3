/*
 * A list that can be capped to a maximum width and that dims every row except one highlighted row,
 * fading that dimming in or out over 350 ms. Callers drive the effect by setting
 * highlightedPosition, fadingIn and animationStartTime (an uptimeMillis value) and then
 * invalidating. dispatchDraw paints the overlay after the rows and keeps calling invalidate()
 * until the fade ends. A finished fade-out sets highlightedPosition back to -1, which turns the
 * overlay off.
 */
package com.opera.android.startup.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.opera.android.custom_views.FadingListView;

import unnamed.Interpolators;

public class LanguageListView extends FadingListView {
    private static final int ANIMATION_DURATION = 350;

    /**
     * Content width cap in pixels, padding excluded; 0 means no cap.
     */
    public int maxWidth;

    /**
     * Adapter position of the row left undimmed; -1 means no overlay is drawn.
     */
    public int highlightedPosition = -1;
    public boolean fadingIn;
    public long animationStartTime;

    private Paint paint = new Paint();

    public LanguageListView(Context context) {
        super(context);
        // White RGB with zero alpha; dispatchDraw sets the alpha on every frame before drawing.
        paint.setColor(0xFFFFFF);
    }

    public LanguageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFFFF);
    }

    public LanguageListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setColor(0xFFFFFF);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxWidth != 0) {
            // Takes the smaller of the offered width and the cap plus horizontal padding and
            // forces it as an EXACTLY spec, so a 1080 px offer with maxWidth 600 and 20 px padding
            // on each side measures 640.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(
                    Math.min(
                            MeasureSpec.getSize(widthMeasureSpec),
                            maxWidth + getPaddingLeft() + getPaddingRight()
                    ),
                    MeasureSpec.EXACTLY
            );
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While disabled, every touch is intercepted, so the rows never see it.
        return !isEnabled() || super.onInterceptTouchEvent(event);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (highlightedPosition != -1) {
            long now = SystemClock.uptimeMillis();
            long animationTimespan = now - animationStartTime;

            boolean animating = false;
            float progress = 1.0f;
            if (animationTimespan < ANIMATION_DURATION) {
                animating = true;
                // For example, 175 ms into the fade gives progress 0.5; at or past 350 ms progress
                // stays 1.0.
                progress = ((float) animationTimespan / ANIMATION_DURATION);
            }

            float interpolation = Interpolators.interpolator.getInterpolation(progress);
            // 0xCC (204) is the full overlay alpha; fading in scales it up with the interpolation
            // and fading out scales it down, so an interpolation of 0.5 gives 102 either way.
            int alpha = (int) (0xCC * (fadingIn ? interpolation : (1 - interpolation)));
            paint.setAlpha(alpha);

            int first = getFirstVisiblePosition();
            int last = getLastVisiblePosition();
            // Child views are indexed from the first visible position, so the adapter position is
            // shifted before getChildAt.
            View view = highlightedPosition >= first && highlightedPosition <= last ? getChildAt(highlightedPosition - first) : null;
            if (view == null) {
                // The highlighted item possibly is not currently displayed. Simply cover the whole
                // list in that case.
                canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
            } else {
                int top = view.getTop();
                int bottom = view.getBottom();

                // Two bands, one above and one below the highlighted row, leave only that row
                // undimmed.
                canvas.drawRect(0, 0, getWidth(), top, paint);
                canvas.drawRect(0, bottom, getWidth(), getHeight(), paint);
            }

            // Call invalidate() to keep the animation going
            if (animating) {
                invalidate();
            } else if (!fadingIn) {
                // Animation has finished; stop drawing altogether
                highlightedPosition = -1;
            }
        }
    }
}
