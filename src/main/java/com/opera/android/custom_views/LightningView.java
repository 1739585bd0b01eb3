/*
 * Draws two progress drawables centred in the view with a wipe between them. A horizontal boundary
 * moves from the top of their shared bounds to the bottom over 300 ms counted from startTime. One
 * drawable shows above the boundary and the other below it. A caller sets startTime (and reversed)
 * and invalidates to run the wipe, and onDraw then requests frames until it completes. Both
 * drawables get one color from updateColors: the theme color normally, or a fixed highlight color
 * in night mode.
 */
package com.opera.android.custom_views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import unnamed.ColorPalette;
import unnamed.ThemeAware;
import unnamed.ResourceUtils;
import unnamed.ProgressDrawable;
import unnamed.DrawableLoader;

public class LightningView extends View implements ThemeAware {
    /**
     * Both drawables get identical bounds in onSizeChanged; reversed only swaps which one is drawn
     * above the boundary.
     */
    private final ProgressDrawable firstDrawable;
    private final ProgressDrawable secondDrawable;

    public long startTime;
    public boolean reversed;
    /**
     * Read only by updateColors and onThemeChanged, so changing it does not recolor anything until
     * updateColors is called.
     */
    public boolean nightMode;

    public LightningView(Context context) {
        super(context);
        // Both drawables must be loaded before updateColors runs, because it calls setColor on
        // each.
        this.firstDrawable = (ProgressDrawable) DrawableLoader.getDrawable(getContext(), R.drawable.startpage_frame_out_animated);
        this.secondDrawable = (ProgressDrawable) DrawableLoader.getDrawable(getContext(), R.drawable.startpage_frame_in_animated);
        updateColors();
    }

    public LightningView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.firstDrawable = (ProgressDrawable) DrawableLoader.getDrawable(getContext(), R.drawable.startpage_frame_out_animated);
        this.secondDrawable = (ProgressDrawable) DrawableLoader.getDrawable(getContext(), R.drawable.startpage_frame_in_animated);
        updateColors();
    }

    public LightningView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.firstDrawable = (ProgressDrawable) DrawableLoader.getDrawable(getContext(), R.drawable.startpage_frame_out_animated);
        this.secondDrawable = (ProgressDrawable) DrawableLoader.getDrawable(getContext(), R.drawable.startpage_frame_in_animated);
        updateColors();
    }

    @Override
    public final void onThemeChanged() {
        // In night mode the color is a fixed resource, so theme changes leave it alone.
        if (!this.nightMode) {
            updateColors();
        }
    }

    public final void updateColors() {
        int selectorColor = this.nightMode ? ResourceUtils.getColor(getContext(), R
                .color.grid_item_highlight) : ColorPalette.getThemeColor();
        this.firstDrawable.setColor(selectorColor);
        this.secondDrawable.setColor(selectorColor);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        int fw = this.firstDrawable.getIntrinsicWidth();
        int fh = this.firstDrawable.getIntrinsicHeight();
        // Example: a view 200 wide and a drawable 80 wide give fx = 60, so the drawable spans 60
        // to 140. A drawable larger than the view gets a negative offset and overflows evenly on
        // both sides.
        int fx = (w - fw) / 2;
        int fy = (h - fh) / 2;
        this.firstDrawable.setBounds(fx, fy, fx + fw, fy + fh);
        this.secondDrawable.setBounds(fx, fy, fx + fw, fy + fh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The boundary between the two drawables moves from top to bottom over the duration.
        float duration = 300.0f;
        // Example: 150 ms after startTime, progress is 0.5. The clamp holds the boundary at the
        // bottom once done, and a startTime of 0 yields the finished state at once.
        float progress = Math.min(1.0f, (System.currentTimeMillis() - this.startTime) / duration);
        Rect rect = this.firstDrawable.getBounds();
        // With bounds 80 high and progress 0.5, the boundary sits 40 pixels below the top.
        int centerY = rect.top + ((int) (progress * rect.height()));
        canvas.save();
        canvas.clipRect(rect.left, rect.top, rect.right, centerY);
        (this.reversed ? this.firstDrawable : this.secondDrawable).draw(canvas);
        // Restoring before the second clip matters, since clips intersect and the lower region
        // would otherwise be empty.
        canvas.restore();
        canvas.save();
        canvas.clipRect(rect.left, centerY, rect.right, rect.bottom);
        (this.reversed ? this.secondDrawable : this.firstDrawable).draw(canvas);
        canvas.restore();
        // Frames stop once the wipe completes; replaying it needs a new startTime and an
        // invalidate.
        if (progress < 1.0f) {
            postInvalidateOnAnimation();
        }
    }
}
