/*
 * Draws a ring split into a progress arc clockwise from the top and a background arc for the rest,
 * with narrow gaps cut where the two meet. The ring is painted into an off-screen bitmap so the
 * CLEAR lines erase only the ring and not what lies behind the view; the bitmap is then copied to
 * the canvas. The buffer is reused across draws, replaced when the size changes and released when
 * the view is no longer visible.
 */
package com.opera.android.custom_views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.View;

import unnamed.BitmapUtils;
import unnamed.ColorPalette;
import unnamed.DimensionUtils;
import unnamed.ResourceUtils;
import unnamed.ThemeAware;

public class DataSavingsCircle extends View implements ThemeAware {
    /**
     * Reused across draws; null before the first draw, after hiding, or when creation failed.
     */
    private Bitmap buffer;
    private Canvas bufferCanvas;
    private final Paint arcPaint;
    private final RectF arcBounds;
    private final Xfermode clearMode;
    private int backgroundColor;
    /**
     * Fraction of the circle shown as progress; 1 fills it.
     */
    private float progress;
    private final int progressColor;
    private final float strokeWidth;
    /**
     * Width of the cleared gap lines, 70 percent of the ring stroke.
     */
    private final float lineWidth;

    public DataSavingsCircle(Context context) {
        this(context, null);
    }

    public DataSavingsCircle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DataSavingsCircle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.arcBounds = new RectF();
        this.clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        this.backgroundColor = ColorPalette.getInactiveColor();
        this.progressColor = ResourceUtils.getColor(context, 2131689516);
        this.strokeWidth = this.getResources().getDimension(2131492974);
        this.lineWidth = this.strokeWidth * 0.7f;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Frees the bitmap while hidden; onDraw makes a new one on the next draw.
        if(this.buffer != null && !DimensionUtils.isVisible(this)) {
            this.bufferCanvas = null;
            this.buffer.recycle();
            this.buffer = null;
        }
    }

    @Override
    public final void onThemeChanged() {
        this.backgroundColor = ColorPalette.getInactiveColor();
        this.invalidate();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = this.getWidth();
        int height = this.getHeight();
        float size = Math.min(width, height);
        float centerX = width / 2f;
        float centerY = height / 2f;
        float sweep = 360f * this.progress;
        float halfStroke = this.strokeWidth / 2f;
        // A buffer of another size, from before a resize, is replaced.
        if(this.buffer == null || this.buffer.getWidth() != width || this.buffer.getHeight() != height) {
            this.buffer = BitmapUtils.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            if(this.buffer == null) {
                // Skips this frame when no bitmap could be made.
                return;
            }

            this.bufferCanvas = new Canvas(this.buffer);
        }

        // The reused buffer still holds the last frame, so it is erased first.
        this.buffer.eraseColor(Color.TRANSPARENT);
        // Insetting by half the stroke plus one pixel keeps the whole stroke inside the view.
        this.arcBounds.set(halfStroke + 1f, halfStroke + 1f, width - halfStroke - 1f, height - halfStroke - 1f);
        this.arcPaint.setStyle(Paint.Style.STROKE);
        this.arcPaint.setStrokeCap(Paint.Cap.BUTT);
        this.arcPaint.setStrokeWidth(this.strokeWidth);
        this.arcPaint.setColor(this.progressColor);
        // -90 degrees is the top. Example: progress 0.25 sweeps 90 degrees to the right side, and
        // the background arc covers the other 270.
        this.bufferCanvas.drawArc(this.arcBounds, -90f, sweep, false, this.arcPaint);
        this.arcPaint.setColor(this.backgroundColor);
        this.bufferCanvas.drawArc(this.arcBounds, -90f + sweep, 360f - sweep, false, this.arcPaint);
        // Clear thin gaps at both ends of the progress arc.
        this.arcPaint.setStrokeWidth(this.lineWidth);
        this.arcPaint.setXfermode(this.clearMode);
        // Each line runs from the center out by the smaller side length, past the ring, so it cuts
        // through the whole stroke.
        this.bufferCanvas.drawLine(centerX, centerY, centerX + DataSavingsCircle.cosDegrees(-90f) * size, centerY + DataSavingsCircle.sinDegrees(-90f) * size, this.arcPaint);
        this.bufferCanvas.drawLine(centerX, centerY, centerX + DataSavingsCircle.cosDegrees(-90f + sweep) * size, centerY + DataSavingsCircle.sinDegrees(sweep - 90f) * size, this.arcPaint);
        this.arcPaint.setXfermode(null);
        // A null paint copies the buffer as it is.
        canvas.drawBitmap(this.buffer, 0f, 0f, null);
    }

    private static float cosDegrees(float degrees) {
        return ((float)Math.cos(degrees * Math.PI / 180.0));
    }

    private static float sinDegrees(float degrees) {
        return ((float)Math.sin(degrees * Math.PI / 180.0));
    }

    public final void setProgress(float progress) {
        // Setting the same value skips the redraw.
        if(progress != this.progress) {
            this.progress = progress;
            this.invalidate();
        }
    }
}
