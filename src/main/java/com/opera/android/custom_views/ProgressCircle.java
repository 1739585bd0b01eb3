/*
 * A circular progress view that draws three concentric strokes — a full track, a full ring, and a
 * progress arc starting at the top — with either a centred icon or a percentage label inside.
 * Stroke sizes come from ProgressAttribute objects, and colours come from ColorStateLists resolved
 * against the drawable state. loadAttributes builds all of these in every constructor, so onDraw
 * can rely on them. refreshAttributes re-reads the sizes and colours on configuration and
 * drawable-state changes. setProgress turns a 0..1 fraction into the arc's sweep angle and the
 * label text.
 */
package com.opera.android.custom_views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import unnamed.ResourceIds;
import unnamed.ProgressAttribute;
import unnamed.ProgressDrawable;
import unnamed.DrawableLoader;

public class ProgressCircle extends View {

    private ProgressAttribute maxRing;
    private ProgressAttribute primaryRing;
    private ProgressAttribute secondaryRing;
    private ProgressAttribute tertiaryRing;
    private ProgressAttribute labelSize;
    private final Paint paint = new Paint();
    private final RectF ringBounds = new RectF();
    private final Rect textBounds = new Rect();
    private ColorStateList progressColorList;
    private ColorStateList trackColorList;
    public ColorStateList primaryTint;
    public ColorStateList secondaryTint;
    /**
     * These starting colours are the fallbacks for resolveColor; each later resolve falls back to
     * the previously resolved value.
     */
    private int progressColor = 0xFF000000;
    private int trackColor = 0;
    public int ringColor = 0xFFFFFFFF;
    public int textColor = 0xFF000000;
    /**
     * The value from attributes is clamped to 0..1, but setProgress stores its argument as given.
     */
    private float progress = 0.f;
    private float sweepAngle;
    private String label;
    private float inset;
    public ProgressDrawable icon;
    public boolean useIcon;
    private boolean showText = true;

    public ProgressCircle(Context context) {
        super(context);
        this.paint.setTextAlign(Paint.Align.LEFT);
        this.paint.setStrokeCap(Paint.Cap.BUTT);
        this.paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.loadAttributes(context, null);
    }

    public ProgressCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.paint.setTextAlign(Paint.Align.LEFT);
        this.paint.setStrokeCap(Paint.Cap.BUTT);
        this.paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.loadAttributes(context, attrs);
    }

    public ProgressCircle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.paint.setTextAlign(Paint.Align.LEFT);
        this.paint.setStrokeCap(Paint.Cap.BUTT);
        this.paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.loadAttributes(context, attrs);
    }

    public final void setProgress(float progress) {
        // The early return is skipped while label is null, so the first call always builds the
        // label even when progress is unchanged.
        if (progress == this.progress && this.label != null) return;
        this.progress = progress;
        // Example: 0.5 gives a 180-degree sweep.
        this.sweepAngle = 360f * this.progress;
        // Truncated and capped, so 0.999 and 1.0 both give 99, and 0.5 gives 50.
        int percent = Math.min(99, (int) (100f * this.progress));
        this.label = getResources().getString(2131296465, percent);
        this.invalidate();
    }

    private float scaleToMax(float size, float width) {
        float max = this.maxRing.value;
        // When max is positive, sizes scale with view width. Example: size 20, width 200 and max
        // 100 give 40. Otherwise the raw size is used.
        return max > 0.0f ? size * width / max : size;
    }

    private void drawRing(Canvas canvas, float cx, float cy, float radius, float size, float offset, int color, float startAngle, float arcLength) {
        // The stroke is centred on its path, so this radius puts the stroke between radius -
        // offset and radius - offset + size. With offset = size it lies inside radius; with 0 it
        // lies outside.
        float adjusted = radius - offset + (size / 2f);

        this.ringBounds.set(cx - adjusted, cy - adjusted, cx + adjusted, cy + adjusted);
        this.paint.setStrokeWidth(size);
        this.paint.setColor(color);
        canvas.drawArc(this.ringBounds, startAngle, arcLength, false, this.paint);
    }

    @Override
    public void onDraw(Canvas canvas) {
        int width = this.getWidth();
        int height = this.getHeight();
        float minDim = Math.min(width, height);
        // Example: 200x200, inset 20 and max 0 give radius (200 - 40) / 2 = 80. An outward 20 px
        // stroke then reaches 100, the view edge.
        float radius = (minDim - this.scaleToMax(this.inset, width) * 2.0f) / 2.0f;
        float cx = width / 2.0f;
        float cy = height / 2.0f;
        this.paint.setStyle(Paint.Style.STROKE);
        // track size = secondary
        float trackSize = this.scaleToMax(this.secondaryRing.value, width);
        this.drawRing(canvas, cx, cy, radius, trackSize, trackSize, this.trackColor, 0.0f, 360.0f);
        // ring size = tertiary
        float ringSize = this.scaleToMax(this.tertiaryRing.value, width);
        this.drawRing(canvas, cx, cy, radius, ringSize, 0.0f, this.ringColor, 0.0f, 360.0f);
        // progress size = primary
        float progressSize = this.scaleToMax(this.primaryRing.value, width);
        // 270 degrees is the top in Canvas angles, so the arc sweeps clockwise from twelve
        // o'clock.
        this.drawRing(canvas, cx, cy, radius, progressSize, 0.0f, this.progressColor, 270.0f, this.sweepAngle);
        if (useIcon) {
            int restore = canvas.save();
            // The icon is centred by its intrinsic size, and restoreToCount undoes the
            // translation.
            canvas.translate((width - this.icon.getIntrinsicWidth()) / 2f, (height - this.icon.getIntrinsicHeight()) / 2f);
            this.icon.setColor(this.textColor);
            this.icon.draw(canvas);
            canvas.restoreToCount(restore);
        } else if (showText) {
            float textSize = this.labelSize.value;
            // A label size of 0 means automatic: a quarter of the smaller side.
            if (textSize == 0.0f) {
                textSize = minDim * 0.25f;
            }
            this.paint.setStyle(Paint.Style.FILL);
            this.paint.setColor(this.textColor);
            this.paint.setTypeface(Typeface.DEFAULT_BOLD);
            this.paint.setTextSize(textSize);
            float textWidth = this.paint.measureText(this.label, 0, this.label.length());
            this.paint.getTextBounds(this.label, 0, this.label.length(), this.textBounds);
            int textHeight = this.textBounds.height();
            // Text bounds are measured from the baseline, so a baseline at cy + height/2 - bottom
            // centres the glyph box vertically on cy.
            int textOffset = this.textBounds.bottom;
            canvas.drawText(this.label, 0, this.label.length(), cx - textWidth / 2.0f, cy + textHeight / 2.0f - textOffset, this.paint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // When either side is unconstrained, the view is made square using the other spec's size;
        // if both are unspecified, the height spec's size is used.
        if (widthMode == MeasureSpec.UNSPECIFIED || heightMode == MeasureSpec.UNSPECIFIED) {
            int dimension = widthMode == MeasureSpec.UNSPECIFIED
                    ? MeasureSpec.getSize(heightMeasureSpec)
                    : MeasureSpec.getSize(widthMeasureSpec);
            this.setMeasuredDimension(dimension, dimension);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.refreshAttributes();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Drawable-state changes, such as pressed or enabled, re-resolve the colour state lists.
        this.refreshAttributes();
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, ResourceIds.ProgressCircle);
        this.progressColorList = array.getColorStateList(6);
        this.trackColorList = array.getColorStateList(7);
        this.primaryTint = array.getColorStateList(8);
        this.secondaryTint = array.getColorStateList(2);
        this.progress = array.getFloat(1, 0.0f);
        // An out-of-range attribute value is clamped; for example, 1.4 becomes 1.0.
        if (this.progress < 0.0f || this.progress > 1.0f) {
            this.progress = Math.max(0.0f, Math.min(1.0f, this.progress));
        }
        float defaultRingSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                20f,
                this.getContext().getResources().getDisplayMetrics()
        );
        // Primary and tertiary default to 20 dp; max, secondary and label size default to 0, which
        // disables scaling, the track, and a fixed label size respectively.
        this.maxRing = new ProgressAttribute(this, array, 3, 0.0f);
        this.primaryRing = new ProgressAttribute(this, array, 0, defaultRingSize);
        this.secondaryRing = new ProgressAttribute(this, array, 4, 0.0f);
        this.tertiaryRing = new ProgressAttribute(this, array, 5, defaultRingSize);
        this.labelSize = new ProgressAttribute(this, array, 9, 0.0f);
        array.recycle();
        // The icon is loaded once and drawn only when useIcon is set.
        this.icon = (ProgressDrawable) DrawableLoader.getDrawable(context, 2131297421);
        // Colours are resolved and the label is built here, so it is non-null once construction
        // ends.
        this.refreshAttributes();
    }

    private void refreshAttributes() {
        this.maxRing.update();
        this.primaryRing.update();
        this.secondaryRing.update();
        this.tertiaryRing.update();
        // The outward strokes extend past radius by their size. Insetting by the larger of the two
        // sizes, scaled in onDraw, keeps them inside the view.
        this.inset = Math.max(this.primaryRing.value, this.tertiaryRing.value);
        // The label size is updated outside the inset, because it does not affect ring placement.
        this.labelSize.update();
        this.progressColor = this.resolveColor(this.progressColorList, this.progressColor);
        this.trackColor = this.resolveColor(this.trackColorList, this.trackColor);
        this.ringColor = this.resolveColor(this.primaryTint, this.ringColor);
        this.textColor = this.resolveColor(this.secondaryTint, this.textColor);
        // This builds the label when it is still null; the invalidate that follows redraws with
        // the new sizes and colours.
        this.setProgress(this.progress);
        this.invalidate();
    }

    private int resolveColor(ColorStateList colors, int defaultColor) {
        // A null list keeps the default; otherwise the colour for the current drawable state is
        // used, falling back to the default when no state matches.
        return colors != null ? colors.getColorForState(this.getDrawableState(), defaultColor) : defaultColor;
    }
}
