/*
 * Draws a gauge made of a dial and a needle and swings the needle toward a set value with a damped
 * spring, stepped once per display frame. Values are scaled to angles from 0 to 180 degrees, and
 * XML attributes choose the dial and needle shapes at construction. The needle is created in
 * onSizeChanged, so a setValue call before the first size only stores the target, and the
 * animation starts once the view is sized. doFrame posts itself again until the needle settles;
 * applyValue, and reattaching mid-animation, jump straight to the target.
 */
package com.opera.android.custom_views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.Choreographer;
import android.view.View;

import unnamed.AppUtils;
import unnamed.ArcDial;
import unnamed.Bounce;
import unnamed.Dial;
import unnamed.DialType;
import unnamed.GaugeNeedle;
import unnamed.GaugeShape;
import unnamed.JitterHelper;
import unnamed.LineNeedle;
import unnamed.LinesDial;
import unnamed.ResourceIds;
import unnamed.TriangleNeedle;
import unnamed.UiThread;

public class GaugeView extends View implements Choreographer.FrameCallback {
    private static final String TAG = GaugeView.class.getSimpleName();

    /**
     * Settle thresholds for doFrame: the spring stops once the velocity is below 0.1 and the gap
     * to the target is below 0.6 degrees.
     */
    private static final float MIN_VELOCITY = 0.1f;
    private static final float MIN_ANGLE_DIFF = 0.6f;
    /**
     * Each frame keeps half of the old velocity and adds 5% of the remaining gap.
     */
    private static final float DAMPING = 0.5f;
    private static final float STIFFNESS = 0.05f;

    public JitterHelper jitterHelper;
    private final Dial dial;
    private final GaugeShape shape;
    private final int activeColor;
    public static int getActiveColor(GaugeView view) {
        return view.activeColor;
    }
    private final int strokeWidth;
    public static int getStrokeWidth(GaugeView view) {
        return view.strokeWidth;
    }
    private final int secondaryColor;
    public static int getSecondaryColor(GaugeView view) {
        return view.secondaryColor;
    }
    private final PointF center = new PointF();
    public static PointF getCenter(GaugeView view) {
        return view.center;
    }
    private GaugeNeedle needle;
    /**
     * Angles in degrees; currentValue is the settled angle and catches up with targetValue when an
     * animation ends.
     */
    private float targetValue;
    private float currentValue;
    private float velocity;
    /**
     * True while a frame callback is pending; startAnimation checks it so only one callback is
     * ever posted.
     */
    private boolean animating;

    public GaugeView(Context context) {
        this(context, null);
    }

    public GaugeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GaugeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.GaugeView, defStyle, 0);

        DialType type = DialType.fromId(a.getInt(3, 0));
        if (type == DialType.LINES) {
            dial = new LinesDial(a);
        } else {
            dial = new ArcDial(a);
        }

        this.shape = GaugeShape.fromId(a.getInt(7, 0));

        this.activeColor = a.getColor(4, Color.WHITE);
        this.strokeWidth = a.getDimensionPixelSize(5, 0);
        // The secondary color falls back to the active color when the attribute is absent.
        this.secondaryColor = a.getColor(6, this.activeColor);

        // Initial value from XML, shown without animation because current and target start out
        // equal.
        currentValue = toAngle(a.getFloat(8, 0f));
        targetValue = currentValue;

        a.recycle();
    }

    public final void setValue(float value) {
        UiThread.assertUiThread();

        targetValue = toAngle(value);

        // Without a needle there is nothing to move yet; onSizeChanged starts the animation later
        // if the target differs.
        if (needle != null) {
            startAnimation();
        }
    }

    private void startAnimation() {
        if (animating) {
            return;
        }
        animating = true;
        Choreographer.getInstance().postFrameCallback(this);
    }

    public final void setValueImmediately(float value) {
        UiThread.assertUiThread();

        float angle = toAngle(value);
        applyValue(angle);
    }

    /**
     * Cancels any pending frame and sets both stored angles and the needle directly to angle.
     */
    private void applyValue(float angle) {
        animating = false;
        Choreographer.getInstance().removeFrameCallback(this);
        currentValue = angle;
        targetValue = angle;
        if (needle != null) {
            needle.setAngle(angle);
        }
    }

    /**
     * Applies AppUtils.limit against 1000, then scales by 180/1000, so a value of 500 becomes 90
     * degrees.
     */
    private static float toAngle(float value) {
        return AppUtils.limit(value, 1000f) * 180f / 1000f;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        int horizontalPadding = getPaddingLeft() + getPaddingRight();
        int availableWidth = w - horizontalPadding;
        float radius = availableWidth / 2f;
        // The center sits one radius below the top padding, but no lower than the stroke width
        // above the bottom. Width 200 with 10 px side padding gives a radius of 90; with height 80
        // and stroke 4, the center y is the top padding plus 76.
        center.set(getPaddingLeft() + radius, getPaddingTop() +
                Math.min(radius, h - strokeWidth));
        dial.layout(availableWidth, w, center);

        // The needle is rebuilt for the new size but keeps its previous angle, or the settled
        // angle on the first pass.
        float oldAngle = needle != null ? needle.angle : currentValue;
        // The triangle uses 90% of the dial radius. The line length uses integer math: width 200
        // with 20 px total padding gives 100 - 5 = 95.
        needle = shape == GaugeShape.TRIANGLE
                ? new TriangleNeedle(this, dial.getRadius() * 0.9f)
                : new LineNeedle(this, w / 2 - horizontalPadding / 4);
        needle.setAngle(oldAngle);

        if (targetValue != currentValue) {
            startAnimation();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();

        dial.draw(canvas, needle);

        canvas.save();
        // Rotates by the angle minus 90 about the gauge center, so an angle of 90 leaves the path
        // unrotated; the inner restore drops the rotation before the hub is drawn.
        canvas.rotate(needle.angle - 90f, needle.gauge.center.x, needle.gauge.center.y);

        if (needle.shadowPaint != null) {
            canvas.drawPath(needle.path, needle.shadowPaint);
        }

        needle.paint.setColor(needle.color);
        canvas.drawPath(needle.path, needle.paint);
        canvas.restore();

        needle.drawHub(canvas);

        canvas.restore();
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        // A frame that arrives after the animation has ended does nothing.
        if (!animating) {
            return;
        }

        float targetAngleDiff = targetValue - needle.angle;
        // From rest at 0 toward 90, the first frame gives a velocity of 4.5, and the second gives
        // 0.5 × 4.5 + 0.05 × 85.5 = 6.525.
        velocity = velocity * DAMPING + targetAngleDiff * STIFFNESS;
        if (Math.abs(velocity) < MIN_VELOCITY && Math.abs(targetAngleDiff) < MIN_ANGLE_DIFF) {
            animating = false;
            velocity = 0;
            // Snaps the last sub-threshold gap so the needle ends exactly on the target.
            needle.setAngle(targetValue);
            currentValue = targetValue;
            if (jitterHelper != null) {
                Bounce bounce = jitterHelper.getBounce();
                // Vary the bounce duration by up to 3% either way
                float jitter = (jitterHelper.random.nextFloat() * 6f - 3f) / 100f;
                // The jitter lies in [-0.03, 0.03), so the duration falls between 921.5 and just
                // under 978.5.
                bounce.animation.setDuration((jitter + 1f) * 950f);
            }
        } else {
            needle.setAngle(needle.angle + velocity);
            Choreographer.getInstance().postFrameCallback(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // onDetachedFromWindow removes the frame callback but leaves animating set, so a
        // reattached view jumps to its target instead of resuming.
        if (animating) {
            applyValue(targetValue);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        Choreographer.getInstance().removeFrameCallback(this);
    }
}
