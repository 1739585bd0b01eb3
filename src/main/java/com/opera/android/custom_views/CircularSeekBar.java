/*
 * A circular seek bar: a ring track, a progress arc that starts at the top, a shaded thumb on the
 * ring, and an optional icon and label in the middle. Progress values become angles (value × 360 /
 * max), which are stored in progressAngle and secondaryProgressAngle and read by onDraw. onDraw
 * and onTouchEvent derive the same center and radius through measureCenter and computeRadius, so
 * hits line up with the drawn ring. A touch near the ring drags the thumb and reports progress to
 * the OnSeekBarChangeListener, while a touch inside the ring may become a click. Colors and the
 * track and thumb styles are resolved again whenever the drawable state or the configuration
 * changes.
 */
package com.opera.android.custom_views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import unnamed.AppUtils;
import unnamed.ColorPalette;
import unnamed.DimensionUtils;
import unnamed.LabelProvider;
import unnamed.ProgressDrawable;
import unnamed.ResourceIds;
import unnamed.ResourceUtils;
import unnamed.SeekBarStyle;
import unnamed.StateListener;
import unnamed.ThemeAware;

public class CircularSeekBar extends View implements ThemeAware, StateListener {
    private final Paint paint;
    private int backgroundColor;
    private ColorStateList backgroundColorStates;
    private final RectF arcBounds;
    /**
     * Last value set through setProgress; dragging moves only the angle, and ACTION_UP resets the
     * angle from this value.
     */
    private int progress;
    private int max;
    private float downX;
    private float downY;
    public View.OnClickListener clickListener;
    /**
     * Cleared once the finger moves past the touch slop, so a drag inside the ring is not taken as
     * a click.
     */
    private boolean mayClick;
    private SeekBarStyle trackStyle;
    private SeekBarStyle thumbStyle;
    private int progressColor;
    private ColorStateList progressColorStates;
    private int shadowColor;
    private final Rect textBounds;
    private final PointF textPosition;
    /**
     * Together with lastText, the key for the cached label offset in textX and textY.
     */
    private float lastTextSize;
    private String lastText;
    private final PointF center;
    /**
     * Label offset from its anchor point, valid for lastTextSize and lastText.
     */
    private float textX;
    private float textY;
    public LabelProvider labelProvider;
    public ProgressDrawable icon;
    private android.widget.SeekBar.OnSeekBarChangeListener seekBarChangeListener;
    /**
     * True from an ACTION_DOWN near the ring until the next ACTION_UP.
     */
    private boolean dragging;
    private float thumbRadius;
    private float thumbBorderWidth;
    private float shadowRadius;
    private MaskFilter shadowFilter;
    private LinearGradient thumbGradient;
    /**
     * Degrees clockwise from the top of the ring; 0 to 360 while progress stays within 0 and max.
     */
    private float progressAngle;
    private float secondaryProgressAngle;

    public CircularSeekBar(Context context) {
        super(context);
        this.paint = new Paint();
        this.arcBounds = new RectF();
        // Starting colors, kept by resolveColor as fallbacks when no color state list is given.
        this.backgroundColor = 0x4CFFFFFF;
        this.progressColor = Color.WHITE;
        this.max = 100;
        this.textBounds = new Rect();
        this.textPosition = new PointF();
        this.center = new PointF();
        this.paint.setTextAlign(Paint.Align.LEFT);
        this.paint.setStrokeCap(Paint.Cap.BUTT);
        this.paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.thumbRadius = this.getResources().getDimension(2131492942);
        this.thumbBorderWidth = this.getResources().getDimension(2131492941);
        this.shadowRadius = this.getResources().getDimension(2131492943);
        this.shadowColor = ResourceUtils.getColor(this.getContext(), 2131689504);
        this.shadowFilter = new BlurMaskFilter(this.shadowRadius, BlurMaskFilter.Blur.NORMAL);
        // Vertical gradient across the inner thumb disc, laid out around the origin; onDraw
        // translates the canvas to the thumb center so the gradient lines up with it.
        this.thumbGradient = new LinearGradient(0f, -(this.thumbRadius - this.thumbBorderWidth), 0f, this.thumbRadius - this.thumbBorderWidth, ResourceUtils.getColor(this.getContext(), 2131689503), ResourceUtils.getColor(this.getContext(), 2131689502), Shader.TileMode.CLAMP);
        // With null attributes, colors and styles come only from theme defaults.
        this.applyAttributes(context, null);
    }

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.paint = new Paint();
        this.arcBounds = new RectF();
        this.backgroundColor = 0x4CFFFFFF;
        this.progressColor = Color.WHITE;
        this.max = 100;
        this.textBounds = new Rect();
        this.textPosition = new PointF();
        this.center = new PointF();
        this.paint.setTextAlign(Paint.Align.LEFT);
        this.paint.setStrokeCap(Paint.Cap.BUTT);
        this.paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.thumbRadius = this.getResources().getDimension(2131492942);
        this.thumbBorderWidth = this.getResources().getDimension(2131492941);
        this.shadowRadius = this.getResources().getDimension(2131492943);
        this.shadowColor = ResourceUtils.getColor(this.getContext(), 2131689504);
        this.shadowFilter = new BlurMaskFilter(this.shadowRadius, BlurMaskFilter.Blur.NORMAL);
        this.thumbGradient = new LinearGradient(0f, -(this.thumbRadius - this.thumbBorderWidth), 0f, this.thumbRadius - this.thumbBorderWidth, ResourceUtils.getColor(this.getContext(), 2131689503), ResourceUtils.getColor(this.getContext(), 2131689502), Shader.TileMode.CLAMP);
        this.applyAttributes(context, attrs);
    }

    public CircularSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.paint = new Paint();
        this.arcBounds = new RectF();
        this.backgroundColor = 0x4CFFFFFF;
        this.progressColor = Color.WHITE;
        this.max = 100;
        this.textBounds = new Rect();
        this.textPosition = new PointF();
        this.center = new PointF();
        this.paint.setTextAlign(Paint.Align.LEFT);
        this.paint.setStrokeCap(Paint.Cap.BUTT);
        this.paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.thumbRadius = this.getResources().getDimension(2131492942);
        this.thumbBorderWidth = this.getResources().getDimension(2131492941);
        this.shadowRadius = this.getResources().getDimension(2131492943);
        this.shadowColor = ResourceUtils.getColor(this.getContext(), 2131689504);
        this.shadowFilter = new BlurMaskFilter(this.shadowRadius, BlurMaskFilter.Blur.NORMAL);
        this.thumbGradient = new LinearGradient(0f, -(this.thumbRadius - this.thumbBorderWidth), 0f, this.thumbRadius - this.thumbBorderWidth, ResourceUtils.getColor(this.getContext(), 2131689503), ResourceUtils.getColor(this.getContext(), 2131689502), Shader.TileMode.CLAMP);
        this.applyAttributes(context, attrs);
    }

    @Override
    public final void onThemeChanged() {
        this.invalidate();
    }

    @Override
    public void setOnSeekBarChangeListener(android.widget.SeekBar.OnSeekBarChangeListener listener) {
        this.seekBarChangeListener = listener;
    }

    @Override
    public int getMax() {
        return this.max;
    }

    @Override
    public void setMax(int max) {
        // Only stores max; the stored angles keep their old values until the next setProgress or
        // setSecondaryProgress.
        this.max = max;
    }

    @Override
    public void setProgress(int progress) {
        // Setting the same value returns early with no redraw.
        if(progress != this.progress) {
            this.progress = progress;
            this.updateProgressAngle(progress);
        }
    }

    @Override
    public void setSecondaryProgress(int secondaryProgress) {
        // Unlike setProgress, this always recomputes and redraws, even for an unchanged value.
        this.secondaryProgressAngle = this.progressToAngle(secondaryProgress);
        this.invalidate();
    }

    private float progressToAngle(int value) {
        // Example: value 25 with max 100 gives 90 degrees.
        return value * 360f / this.max;
    }

    private void updateProgressAngle(int value) {
        this.progressAngle = this.progressToAngle(value);
        this.invalidate();
    }

    private float getScaledSize(float size) {
        // A thumb style size of 0 means a quarter of the content size; the result sizes the label
        // text and its distance from the center.
        return this.thumbStyle.size == 0 ? size * 0.25f : this.thumbStyle.size;
    }

    private void drawProgressArc(Canvas canvas, float centerX, float centerY, float radius, float strokeWidth, int color, float startAngle, float sweepAngle) {
        float halfStroke = strokeWidth / 2f;
        // The arc is centered half a stroke further out, so the stroke's inner edge lies on the
        // given radius.
        radius += halfStroke;
        this.arcBounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        this.paint.setStrokeWidth(strokeWidth);
        this.paint.setColor(color);
        canvas.drawArc(this.arcBounds, startAngle, sweepAngle, false, this.paint);
    }

    private float measureCenter(PointF outCenter) {
        int width = this.getWidth();
        int height = this.getHeight();
        int contentWidth = width - this.getPaddingLeft() - this.getPaddingRight();
        int contentHeight = height - this.getPaddingTop() - this.getPaddingBottom();
        outCenter.set(this.getPaddingLeft() + contentWidth / 2f, this.getPaddingTop() + contentHeight / 2f);
        // Writes the padded content center into outCenter and returns the smaller content side.
        return Math.min(contentWidth, contentHeight);
    }

    private float computeRadius(float size) {
        // Leaves room for the larger of the track width and the thumb radius on both sides, plus
        // one more track width. Example: size 200, track 6 and thumb radius 10 give (200 − 20 − 6)
        // / 2 = 87.
        return (size - 2f * Math.max(this.trackStyle.size, this.thumbRadius) - this.trackStyle.size) / 2f;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = this.measureCenter(this.center);
        float trackWidth = this.trackStyle.size;
        float radius = this.computeRadius(size);
        int accentColor = ColorPalette.getAccentColor();
        this.paint.setStyle(Paint.Style.STROKE);
        // The full background ring goes first, then the progress arc from 270 degrees, which
        // Canvas draws at the top, clockwise.
        this.drawProgressArc(canvas, this.center.x, this.center.y, radius, trackWidth, this.backgroundColor, 0f, 360f);
        this.drawProgressArc(canvas, this.center.x, this.center.y, radius, trackWidth, accentColor, 270f, this.progressAngle);
        // Secondary progress is drawn only where it goes past the primary, as an arc starting
        // where the primary arc ends.
        if(this.secondaryProgressAngle > this.progressAngle) {
            this.drawProgressArc(canvas, this.center.x, this.center.y, radius, trackWidth, AppUtils.withAlpha(this.progressColor, 102), 270f + this.progressAngle, this.secondaryProgressAngle - this.progressAngle);
        }

        // The thumb sits on the ring; angles start at the top of the circle.
        float centerX = this.center.x;
        float centerY = this.center.y;
        // The thumb center lies half a thumb radius beyond the ring radius, pulled in by a quarter
        // of the track width.
        float thumbDistance = radius + this.thumbRadius / 2f - trackWidth / 4f;
        // Converts to radians with the same 270-degree offset as the arc, so progress 0 puts the
        // thumb at the top. Example: progressAngle 90 gives (90 + 270) % 360 = 0 radians, right of
        // the center.
        double thumbAngle = 6.283185307179586 * ((this.progressAngle + 270f) % 360.0) / 360.0;
        float thumbOffsetX = ((float)Math.cos(thumbAngle)) * thumbDistance;
        float thumbOffsetY = thumbDistance * ((float)Math.sin(thumbAngle));
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(this.shadowColor);
        this.paint.setMaskFilter(this.shadowFilter);
        // Blurred shadow disc, shifted down by half the border width; the mask filter is cleared
        // right after so the later shapes stay sharp.
        canvas.drawCircle(thumbOffsetX + centerX, thumbOffsetY + centerY + this.thumbBorderWidth / 2f, this.thumbRadius, this.paint);
        this.paint.setMaskFilter(null);
        this.paint.setColor(this.progressColor);
        // A solid disc in the progress color forms the border; the gradient disc inside it is
        // smaller by the border width.
        canvas.drawCircle(thumbOffsetX + centerX, thumbOffsetY + centerY, this.thumbRadius, this.paint);
        this.paint.setShader(this.thumbGradient);
        // The translation moves the gradient's origin onto the thumb center; restoring it keeps
        // the icon and label coordinates unshifted.
        int saveCount = canvas.save();
        canvas.translate(thumbOffsetX + centerX, thumbOffsetY + centerY);
        canvas.drawCircle(0f, 0f, this.thumbRadius - this.thumbBorderWidth, this.paint);
        canvas.restoreToCount(saveCount);
        // The shader is removed so the label text uses the plain progress color.
        this.paint.setShader(null);
        // The icon sits above the center and the label below it, each offset by 1.2 times the
        // scaled size.
        float labelOffset = this.getScaledSize(size) * 1.2f;
        if(this.icon != null) {
            // The icon is a square of 35 percent of the content size, centered horizontally.
            int iconSize = (int)(0.35f * size);
            int iconLeft = (int)(this.center.x - iconSize / 2f);
            int iconTop = (int)(this.center.y - labelOffset - iconSize / 2f);
            this.icon.setBounds(iconLeft, iconTop, iconLeft + iconSize, iconTop + iconSize);
            this.icon.setColor(this.progressColor);
            this.icon.draw(canvas);
        }

        float labelX = this.center.x;
        float labelY = this.center.y + labelOffset;
        String label = this.labelProvider == null ? null : this.labelProvider.getLabel();
        if(label != null) {
            this.paint.setStyle(Paint.Style.FILL);
            this.paint.setColor(this.progressColor);
            float textSize = this.getScaledSize(size);
            // The text offset is only measured again when the size or the text changes.
            if(textSize != this.lastTextSize || !label.equals(this.lastText)) {
                this.paint.setTextSize(textSize);
                float textWidth = this.paint.measureText(label, 0, label.length());
                this.paint.getTextBounds(label, 0, label.length(), this.textBounds);
                float textHeight = this.textBounds.height();
                float textBottom = this.textBounds.bottom;
                this.lastTextSize = textSize;
                this.lastText = label;
                // These offsets center the text horizontally and put the middle of its bounds on
                // labelY; subtracting bounds.bottom allows for the part below the baseline.
                // Example: width 40, height 20 and bottom 4 give textX -20 and textY 6.
                this.textX = -textWidth / 2f;
                this.textY = textHeight / 2f - textBottom;
                this.textPosition.set(this.textX, this.textY);
            }
            else {
                this.textPosition.set(this.textX, this.textY);
            }

            // Only the offset is cached, so it is moved to the current anchor on each draw.
            this.textPosition.x += labelX;
            this.textPosition.y += labelY;
            // Set on every draw because the cached branch skips setTextSize.
            this.paint.setTextSize(textSize);
            canvas.drawText(label, 0, label.length(), this.textPosition.x, this.textPosition.y, this.paint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // An UNSPECIFIED side makes the view square using the other dimension's size, or the
        // height size when both are unspecified.
        if(widthMode == MeasureSpec.UNSPECIFIED || heightMode == MeasureSpec.UNSPECIFIED) {
            if(widthMode == MeasureSpec.UNSPECIFIED) {
                size = MeasureSpec.getSize(heightMeasureSpec);
            }
            else {
                size = MeasureSpec.getSize(widthMeasureSpec);
            }

            this.setMeasuredDimension(size, size);
        }
        else {
            // With both sides constrained, the default View measuring applies and the view need
            // not be square.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Resolves the colors and styles again under the new configuration.
        this.refreshStyles();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Resolves the colors for the new drawable state, such as pressed or disabled.
        this.refreshStyles();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Uses the same geometry as onDraw so the hit test matches the drawn ring.
        float size = this.measureCenter(this.center);
        float trackWidth = this.trackStyle.size;
        float radius = this.computeRadius(size);
        float x = event.getX();
        float y = event.getY();
        float dx = x - this.center.x;
        float dy = y - this.center.y;
        int touchSlop = ViewConfiguration.get(this.getContext()).getScaledTouchSlop();
        switch(event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // Touches near the ring start dragging, touches inside may become clicks.
                if(((float)Math.sqrt((dx * dx) + (dy * dy))) >= radius - trackWidth * 5f) {
                    this.dragging = true;
                    if(this.seekBarChangeListener != null) {
                        // The listener gets null in place of a SeekBar, since this view is not
                        // one.
                        this.seekBarChangeListener.onStartTrackingTouch(null);
                    }

                    // A tap on the ring jumps straight to that position.
                    this.updateProgressFromTouch(dx, dy, false);
                }
                else {
                    this.dragging = false;
                    this.mayClick = true;
                    this.downX = x;
                    this.downY = y;
                }

                break;
            }
            case MotionEvent.ACTION_UP: {
                if(this.dragging) {
                    // Resets the angle to the stored progress, so the thumb ends wherever
                    // setProgress last put it.
                    this.updateProgressAngle(this.progress);
                    if(this.seekBarChangeListener != null) {
                        this.seekBarChangeListener.onStopTrackingTouch(null);
                    }

                    this.dragging = false;
                }
                else if(this.mayClick && this.clickListener != null) {
                    this.clickListener.onClick(this);
                }

                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if(this.dragging) {
                    this.updateProgressFromTouch(dx, dy, true);
                }
                else if(Math.max(Math.abs(x - this.downX), Math.abs(y - this.downY)) > touchSlop) {
                    this.mayClick = false;
                }

                break;
            }
        }

        // Every event is consumed, so the view keeps receiving the rest of the gesture.
        return true;
    }

    private void updateProgressFromTouch(float dx, float dy, boolean moving) {
        // Without a listener, touches change neither the angle nor the secondary arc.
        if(this.seekBarChangeListener != null) {
            // atan2 with swapped arguments measures from straight down; π minus it gives a
            // clockwise fraction from the top. Example: a touch right of the center (dx > 0, dy =
            // 0) gives atan2 = π/2 and a fraction of 0.25.
            double fraction = (Math.PI - Math.atan2(dx, dy)) / 6.283185307179586;
            // While dragging, a jump across the top clamps to the nearest end.
            if(moving) {
                // A jump of more than 180 degrees means the finger crossed the top, so the value
                // stops at 0 or max instead of wrapping around.
                if(Math.abs((float)(360.0 * fraction) - this.progressAngle) > 180f) {
                    if(this.progressAngle >= 180f) {
                        fraction = 1.0;
                    }
                    else {
                        fraction = 0.0;
                    }
                }
            }

            // The cast truncates: a fraction of 0.999 with max 100 gives 99.
            int newProgress = (int)(fraction * this.max);
            this.seekBarChangeListener.onProgressChanged(null, newProgress, true);
            this.updateProgressAngle(newProgress);
            // The secondary arc is cleared after the invalidate call; the redraw still sees it
            // because drawing happens later.
            this.secondaryProgressAngle = 0f;
        }
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, ResourceIds.CircularSeekBar);
        // Either list may be null, in which case resolveColor keeps the current color.
        this.backgroundColorStates = array.getColorStateList(1);
        this.progressColorStates = array.getColorStateList(3);
        float defaultTrackWidth = DimensionUtils.dpToPx(6f, this.getContext().getResources());
        // The track style gets a default of 6 dp and the thumb style a default of 0.
        this.trackStyle = new SeekBarStyle(this, array, 0, defaultTrackWidth);
        this.thumbStyle = new SeekBarStyle(this, array, 2, 0f);
        array.recycle();

        // Resolves the colors against the current drawable state once the styles exist.
        this.refreshStyles();
    }

    private void refreshStyles() {
        this.trackStyle.update();
        this.thumbStyle.update();
        this.backgroundColor = this.resolveColor(this.backgroundColorStates, this.backgroundColor);
        this.progressColor = this.resolveColor(this.progressColorStates, this.progressColor);
        this.invalidate();
    }

    private int resolveColor(ColorStateList colors, int defaultColor) {
        if(colors != null) {
            // With no list given, defaultColor is returned unchanged.
            defaultColor = colors.getColorForState(this.getDrawableState(), defaultColor);
        }

        return defaultColor;
    }
}
