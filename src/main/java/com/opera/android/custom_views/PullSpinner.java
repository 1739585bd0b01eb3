/*
 * Draws a circular pull-to-refresh indicator whose arc, arrow and optional ring follow a drag and
 * then animate into continuous spinning. Callers feed drag through setPullOffset and consumeDrag
 * and request phases. setPhase rewrites idle and dismiss requests to a hiding phase and spinning
 * to a starting phase. applyPhase then runs a 250 ms ValueAnimator that drives progress in FADE
 * mode or drag offset otherwise, and settles when it ends. updateOffset combines base and drag
 * offsets to shift the renderer's bounds. onDraw reads progress, rotation and arc offset each
 * frame, and while spinning it keeps invalidating and may end the spin through the stop trigger.
 */
package com.opera.android.custom_views;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;

import unnamed.DensityUtils;
import unnamed.EventBus;
import unnamed.RefreshListener;
import unnamed.RefreshSettings;
import unnamed.ResourceIds;
import unnamed.ResourceUtils;
import unnamed.SpinStopTrigger;
import unnamed.SpinnerEventHandler;
import unnamed.SpinnerMode;
import unnamed.SpinnerRenderer;

public class PullSpinner extends View implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener
{
    /**
     * Duration in milliseconds of each size or progress transition started by applyPhase.
     */
    private static final int ANIMATE_TIME = 250;

    /**
     * Stroke width as a fraction of m_size, so a 40 px spinner gets a 2.5 px stroke.
     */
    private float m_strokeWidthRatio = .0625f;
    private float m_arrowRatio = .525f;
    private boolean m_showArrow = true;

    private final SpinnerRenderer m_arc = new SpinnerRenderer();

    /**
     * Diameter in pixels, read from a dimension resource and overridable by layout attribute index
     * 4.
     */
    private int m_size = getResources().getDimensionPixelSize(2131493250);
    /**
     * Equals drag divided by m_maxDrag, so 1 means the full pull; it can exceed 1, which is why
     * drawing uses getClampedProgress.
     */
    private float m_progress;
    private int m_state;
    /**
     * Phase code: 0 idle, 1 dragging, 2 spinning, 4 hiding, 5 starting to spin; 3 is only a
     * dismiss request that setPhase rewrites to 4, so it is never stored.
     */
    private int m_phase;

    private float m_rotation;
    private float m_baseRotation;

    private float m_ringAlpha = .75f;
    /**
     * Arc offset that spinning starts from and that the stop trigger waits for; 0.5 unless
     * attribute 6 sets it.
     */
    private float m_fadeThreshold = .5f;
    /**
     * Fraction in [0, 1) advanced by onDraw while spinning.
     */
    private float m_arcOffset;
    private boolean m_spinning;
    /**
     * applyPhase clears this before cancelling, so a non-null value in onAnimationEnd means a
     * transition really finished.
     */
    private ValueAnimator m_sizeAnimator;
    private ValueAnimator m_fadeAnimator;
    /**
     * Time of the previous onDraw; the difference makes spin speed independent of frame rate.
     */
    private long m_lastFrameTime;

    private final SpinStopTrigger m_trigger = new SpinStopTrigger(this);
    /**
     * The trigger is consulted in onDraw only while this is set.
     */
    private boolean m_triggerActive;

    /**
     * Offset the renderer bounds currently sit at; updateOffset moves them by the difference to
     * the new value.
     */
    private int m_currentOffset;
    private int m_baseOffset;
    private int m_dragOffset;
    private boolean m_ringVisible;

    /**
     * Drag distance collected by consumeDrag in the dragging phase; cleared when that phase is
     * left.
     */
    private int m_remainingDrag;

    private int m_maxDrag;
    /**
     * Ring movement per pixel of drag, set in setPullOffset.
     */
    private float m_dragScale;

    /**
     * Registered on the EventBus only while attached; it also holds the refresh listener, which
     * setPhase removes on every transition except into starting to spin.
     */
    private final SpinnerEventHandler m_windowListener = new SpinnerEventHandler(this);

    public PullSpinner(Context context)
    {
        super(context);
        // Colors are resolved before initAttrs so the arrow color attribute can override the
        // resource value.
        m_arc.backgroundColor = ResourceUtils.getColor(getContext(), 2131689626);
        m_arc.arrowColor = ResourceUtils.getColor(getContext(), 2131689625);
        m_arc.borderColor = ResourceUtils.getColor(getContext(), 2131689627);
        initAttrs(context, null);
    }

    public PullSpinner(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        m_arc.backgroundColor = ResourceUtils.getColor(getContext(), 2131689626);
        m_arc.arrowColor = ResourceUtils.getColor(getContext(), 2131689625);
        m_arc.borderColor = ResourceUtils.getColor(getContext(), 2131689627);
        initAttrs(context, attrs);
    }

    public PullSpinner(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        m_arc.backgroundColor = ResourceUtils.getColor(getContext(), 2131689626);
        m_arc.arrowColor = ResourceUtils.getColor(getContext(), 2131689625);
        m_arc.borderColor = ResourceUtils.getColor(getContext(), 2131689627);
        initAttrs(context, attrs);
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        EventBus.register(m_windowListener);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        EventBus.unregister(m_windowListener);
        super.onDetachedFromWindow();
    }

    /**
     * Shows the spinner on its own, centred by onLayout; ringVisible chooses whether the bordered
     * background circle is drawn.
     */
    public final void show(boolean ringVisible)
    {
        setStateAndOffset(SpinnerMode.STANDALONE, 0);
        m_ringVisible = ringVisible;
        // STANDALONE was set first, so setProgress does not force progress to 0 while idle.
        setProgress(1.0f);
        setVisibility(VISIBLE);
    }

    public final void setArrowColor(int color)
    {
        m_arc.arrowColor = color;
        invalidate();
    }

    public final void setPullOffset(int offset, int height)
    {
        int state = SpinnerMode.PULL;
        m_ringVisible = state != SpinnerMode.STANDALONE;
        int max = (int) DensityUtils.getMaxPullDistance();
        // With height 400, m_size 40 and a maximum pull of at least 180, m_maxDrag becomes 180 and
        // base becomes min(360, 20) + 40 = 60, so m_dragScale is 1/3 and a 180 px drag moves the
        // ring 60 px.
        int middle = Math.min((height - m_size) / 2, max);
        int base = Math.min(height - m_size, m_size / 2);
        if (state == SpinnerMode.PULL)
        {
            // In pull mode the ring starts one diameter higher and that diameter is added to its
            // travel.
            offset -= m_size;
            base += m_size;
        }

        if (state == SpinnerMode.FADE)
            offset += base;
        else
        {
            m_maxDrag = middle;
            m_dragScale = (float) base / m_maxDrag;
        }

        setStateAndOffset(state, offset);
    }

    public static int getState(PullSpinner spinner)
    {
        return spinner.getState();
    }

    private int getState()
    {
        return m_state;
    }

    private void setStateAndOffset(int state, int offset)
    {
        if (offset != m_baseOffset)
        {
            m_baseOffset = offset;
            updateOffset();
        }

        m_state = state;
        // PULL and STANDALONE stay opaque; any other mode fades with clamped progress.
        setAlpha(getState() != SpinnerMode.PULL && getState() != SpinnerMode.STANDALONE ? getClampedProgress() : 1);
    }

    // Maps the animating phases to the phase they settle in
    private int getPhase()
    {
        int phase = m_phase;
        switch (phase)
        {
            case 4: // hiding
                phase = 0;
                break;
            case 5: // starting to spin
                phase = 2;
                break;
            default:
                break;
        }
        return phase;
    }

    /**
     * Ignored when already idle or hiding; it is also the only request accepted while spinning.
     */
    public final void dismiss()
    {
        if (getPhase() != 0)
            setPhase(3);
    }

    public final void requestState(int phase)
    {
        // Only while settled idle are requests dropped when refreshing is disabled.
        if (getPhase() == 0 && !RefreshSettings.isEnabled())
            return;

        setPhase(phase);
    }

    public final void setPhase(int phase)
    {
        // Once spinning or starting to spin, only a dismiss request (3) can change the phase.
        if (getPhase() == 2 && phase != 3)
            return;

        if (m_phase == phase)
            return;

        switch (phase)
        {
            case 0: // idle
            case 3: // dismiss
                phase = 4; // hiding
                break;
            case 2: // spinning
                phase = 5; // starting to spin
                break;
            default:
                break;
        }

        // After mapping, a request equal to the running transition is dropped too, e.g.
        // setPhase(0) while hiding.
        if (m_phase == phase)
            return;

        if (phase != 5)
        {
            m_windowListener.setListener(null);
        }

        // Leaving the dragging phase discards collected drag, so the next drag starts from zero.
        if (m_phase == 1)
            m_remainingDrag = 0;

        applyPhase(phase);
    }

    /**
     * The loop repeats only when a transition has nothing to animate, so the settled phase is
     * applied at once.
     */
    private void applyPhase(int phase)
    {
        phase:
        while (true)
        {
            if (m_sizeAnimator != null)
            {
                // Cleared before cancel because cancel calls onAnimationEnd on this listener,
                // which re-applies the phase only while an animator field is set.
                ValueAnimator animator = m_sizeAnimator;
                m_sizeAnimator = null;
                animator.cancel();
            }

            // The stop trigger survives only the move into spinning; other phases disarm and reset
            // it.
            if (phase != 2)
            {
                m_triggerActive = false;
                m_trigger.reset();
            }

            m_phase = phase;

            switch (m_phase)
            {
                case 0: // idle
                case 1: // dragging
                    m_spinning = false;
                    break phase;
                case 4: // hiding
                case 5: // starting to spin
                    float start;
                    float end;

                    switch (m_phase)
                    {
                        case 4:
                            if (getState() == SpinnerMode.FADE)
                            {
                                start = getClampedProgress();
                                end = 0;
                            }
                            else
                            {
                                start = m_dragOffset;
                                end = 0;
                            }
                            break;
                        case 5:
                            m_spinning = true;
                            m_arcOffset = m_fadeThreshold;
                            if (getState() == SpinnerMode.FADE)
                                m_fadeAnimator = null;
                            else
                            {
                                // The overlay fade lasts (1 - m_arcOffset) times about 1389 ms, so
                                // about 694 ms with the default threshold of 0.5.
                                m_fadeAnimator = ValueAnimator.ofFloat(1, 0);
                                float ratio = 1 - m_arcOffset;
                                m_fadeAnimator.setDuration((long) (1388.8888336994053 * ratio));
                                m_fadeAnimator.addListener(this);
                                m_fadeAnimator.start();
                            }
                            if (getState() == SpinnerMode.FADE)
                            {
                                start = getClampedProgress();
                                end = 1;
                            }
                            else
                            {
                                start = m_dragOffset;

                                // Reaching m_maxDrag brings progress to 1.
                                end = m_maxDrag;
                                if (getState() == SpinnerMode.STANDALONE)
                                {
                                    // STANDALONE ignores animated values, so rotation is set here
                                    // to the pulling angle, and the frame clock is reset so the
                                    // first spinning frame does not jump by a stale delta.
                                    m_rotation = m_baseRotation + (m_progress * 120 + 240);
                                    m_lastFrameTime = AnimationUtils.currentAnimationTimeMillis();
                                }
                            }
                            break;
                        default:
                            return;
                    }

                    invalidate();
                    // With no fade running, loop and apply the settled phase (4 to 0, 5 to 2)
                    // directly; otherwise the fade animator's end does it through onAnimationEnd.
                    if (start == end)
                    {
                        if (m_fadeAnimator == null)
                        {
                            phase = getPhase();
                            continue phase;
                        }
                        break phase;
                    }

                    m_sizeAnimator = ValueAnimator.ofFloat(start, end);
                    m_sizeAnimator.setDuration(ANIMATE_TIME);
                    m_sizeAnimator.addListener(this);
                    m_sizeAnimator.addUpdateListener(this);
                    m_sizeAnimator.start();
                    break phase;
                default:
                    break phase;
            }
        }
    }

    public final void setOnRefreshListener(RefreshListener listener)
    {
        m_windowListener.setListener(listener);
    }

    public final boolean isReady()
    {
        // Progress is drag over m_maxDrag, so this holds once the drag reaches m_maxDrag.
        return m_phase == 1 && m_progress >= 1;
    }

    /**
     * Rises from 0 to 1 at time 0.5 and mirrors back to 0 at 1; e.g. 0.125 gives 0.0625, and both
     * 0.25 and 0.75 give 0.5.
     */
    public static float easeInOut(float time)
    {
        time *= 2;
        if (time > 1) // [1:2]
            time = 2 - time;

        time *= 2; // [0, 2]
        if (time < 1) // [0:1]
            return 0.5f * time * time * time;

        time -= 2; // [-1, 0]
        return 0.5f * (time * time * time + 2);
    }

    public static float normalizeAngle(float rotation)
    {
        // Java's remainder keeps the sign: 400 gives 40 but -30 stays -30.
        return (float) (rotation % 360.0);
    }

    public static float getArcAngle(float ratio)
    {
        return 240 + 120 * ratio;
    }

    @Override
    public void onAnimationCancel(Animator animation)
    {
    }

    @Override
    public void onAnimationEnd(Animator animation)
    {
        // Ending either animator clears both and moves to the settled phase, so starting to spin
        // becomes spinning and hiding becomes idle.
        if (m_sizeAnimator != null || m_fadeAnimator != null)
        {
            m_sizeAnimator = null;
            m_fadeAnimator = null;
            applyPhase(getPhase());
        }
    }

    @Override
    public void onAnimationRepeat(Animator animation)
    {
    }

    @Override
    public void onAnimationStart(Animator animation)
    {
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation)
    {
        if (getState() == SpinnerMode.STANDALONE)
            return;

        float value = (float) animation.getAnimatedValue();
        if (getState() == SpinnerMode.FADE)
            setProgress(value);
        else
            setDragOffset((int) value);
    }

    private void setProgress(float progress)
    {
        // While idle outside STANDALONE, progress is pinned at 0, which hides the view.
        if (m_phase == 0 && getState() != SpinnerMode.STANDALONE)
            progress = 0;

        if (m_progress == progress)
            return;

        m_progress = progress;

        if (m_progress <= 0)
            setVisibility(INVISIBLE);
        else
        {
            setVisibility(VISIBLE);
            invalidate();
        }

        // FADE transitions fade the whole view together with progress.
        if (getState() == SpinnerMode.FADE && (m_phase == 5 || m_phase == 4))
        {
            setAlpha(getClampedProgress());
        }
    }

    /**
     * Splits a scroll delta between spinner and caller and returns the caller's share. Outside
     * dragging, negative deltas are dropped and positive ones returned whole. While dragging, a
     * negative delta is fully consumed and grows the drag; a positive one first shrinks it, e.g.
     * with 30 collected, dy 50 consumes 30 and returns 20.
     */
    public final int consumeDrag(int dy)
    {
        if (m_phase != 1)
        {
            dy = Math.max(0, dy);
        }
        else
        {
            int consume = 0;
            if (dy <= 0)
            {
                m_remainingDrag -= dy;
                dy = 0;
            }
            else if (m_remainingDrag > 0)
            {
                consume = Math.min(dy, m_remainingDrag);
                m_remainingDrag -= consume;
                dy -= consume;
            }

            if (m_phase == 1)
                setDragOffset(m_remainingDrag);
        }
        return dy;
    }

    private void setDragOffset(int offsetY)
    {
        m_dragOffset = offsetY;
        updateOffset();
        // Floored at 0 but not capped, so a 270 px drag with m_maxDrag 180 gives 1.5; a zero
        // m_maxDrag gives 0.
        setProgress(m_maxDrag != 0 ? Math.max(0, ((float) offsetY / m_maxDrag)) : 0);
    }

    private void updateOffset()
    {
        // E.g. base -40, drag 90 and scale 1/3 give -10.
        int currentOffset = m_baseOffset + (int) (m_dragOffset * m_dragScale);
        int change = currentOffset - m_currentOffset;
        m_arc.bounds.offset(0, change);
        m_arc.arcBounds.offset(0, change);
        invalidate();
        m_currentOffset = currentOffset;
    }

    /**
     * Indices follow the ResourceIds.PullSpinner array and unset attributes keep current values;
     * the view then starts hidden until progress is positive.
     */
    private void initAttrs(Context context, AttributeSet attrs)
    {
        if (attrs != null)
        {
            final TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.PullSpinner);

            m_arc.primaryColor = a.getColor(1, m_arc.primaryColor);
            m_arc.secondaryColor = a.getColor(2, m_arc.secondaryColor);
            m_arc.arrowColor = a.getColor(0, m_arc.arrowColor);
            m_size = a.getDimensionPixelSize(4, m_size);
            m_baseRotation = a.getFloat(5, m_baseRotation);
            m_ringAlpha = a.getFloat(7, m_ringAlpha);
            m_fadeThreshold = a.getFloat(6, m_fadeThreshold);
            m_showArrow = a.getBoolean(3, m_showArrow);
            m_strokeWidthRatio = a.getFloat(8, m_strokeWidthRatio);
            m_arrowRatio = a.getFloat(9, m_arrowRatio);

            a.recycle();
        }

        setVisibility(INVISIBLE);
        setWillNotDraw(false);
        m_progress = 0;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);

        int horizontalPadding = getPaddingLeft() + getPaddingRight();
        int verticalPadding = getPaddingTop() + getPaddingBottom();

        int width = getWidth() - horizontalPadding;
        int height = getHeight() - verticalPadding;

        int rLeft = getPaddingLeft() + (width - m_size) / 2;
        // Vertically centred in STANDALONE mode, otherwise placed at m_currentOffset, matching
        // what updateOffset applied.
        int rTop = getState() == SpinnerMode.STANDALONE ?
                getPaddingTop() + (height - m_size) / 2 :
                getPaddingTop() + m_currentOffset;

        int rRight = rLeft + m_size;
        int rBottom = rTop + m_size;
        int radius = m_size;
        float strokeWidth = m_strokeWidthRatio * m_size;
        m_arc.setBounds(rLeft, rTop, rRight, rBottom, radius, strokeWidth, m_arrowRatio);
    }

    /**
     * Unspecified gives exactly the wanted size, exact keeps the parent's size, and at-most takes
     * the smaller of both.
     */
    private static int measureSpec(int measureSpec, int size)
    {
        int mode = View.MeasureSpec.getMode(measureSpec);
        switch (mode)
        {
            case View.MeasureSpec.UNSPECIFIED:
            default:
                return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
            case View.MeasureSpec.EXACTLY:
                return measureSpec;
            case View.MeasureSpec.AT_MOST:
                return MeasureSpec.makeMeasureSpec(Math.min(View.MeasureSpec.getSize(measureSpec), size), MeasureSpec.EXACTLY);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        widthMeasureSpec = measureSpec(widthMeasureSpec, m_size + getPaddingLeft() + getPaddingRight());
        heightMeasureSpec = measureSpec(heightMeasureSpec, m_size + getPaddingTop() + getPaddingBottom());
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        // Skipping also stops the invalidate loop below while hidden.
        if (getVisibility() != VISIBLE)
            return;

        long now = AnimationUtils.currentAnimationTimeMillis();
        long deltaTime = now - m_lastFrameTime;
        m_lastFrameTime = now;
        SpinnerRenderer arc = m_arc;
        if (m_ringVisible)
        {
            // The background circle is inset 1 px over the border circle, leaving a 1 px border;
            // the shared bounds are restored afterwards.
            arc.paint.setColor(arc.borderColor);
            float radius = arc.diameter / 2;
            canvas.drawCircle(arc.bounds.left + radius, arc.bounds.top + radius, radius, arc.paint);
            arc.bounds.inset(1, 1);
            radius -= 1;
            arc.paint.setColor(arc.backgroundColor);
            canvas.drawCircle(arc.bounds.left + radius, arc.bounds.top + radius, radius, arc.paint);
            arc.bounds.inset(-1, -1);
        }

        if (m_spinning)
        {
            // Rotation advances 0.18 turns, 64.8 degrees, per second, so a 16 ms frame adds about
            // 1.04 degrees; the arc offset grows 0.72 per second and wraps at 1.
            m_rotation = (float) ((m_rotation + deltaTime * .18f * 360 / 1000.f) % 360.0);
            m_arcOffset = (m_arcOffset + deltaTime * .72f / 1000.f) % 1;
            float rotation = m_rotation;
            float offset = m_arcOffset;
            arc.drawSpinning(canvas, rotation, offset);
            if (m_fadeAnimator != null && m_fadeAnimator.isRunning())
            {
                Float ratio = (Float) m_fadeAnimator.getAnimatedValue();
                arc.drawFading(canvas, rotation, ratio);
            }

            // Fires when rotation is within 18 degrees of the base rotation or crossed it since
            // the last frame, and the arc offset is within 0.05 of the threshold or crossed it;
            // the condition flags can disable either check.
            if (m_triggerActive)
            {
                SpinStopTrigger trigger = m_trigger;
                boolean rotationReached;
                if (SpinStopTrigger.isNear(trigger.spinner.m_baseRotation, rotation, 18.0f))
                    rotationReached = true;
                else
                {
                    float target = trigger.spinner.m_baseRotation;
                    float current;
                    // the rotation wrapped around since the last frame
                    if (rotation < trigger.lastRotation)
                    {
                        current = rotation + 360;
                        target += 360;
                    }
                    else
                        current = rotation;
                    rotationReached = SpinStopTrigger.isBetween(trigger.lastRotation, current, target);
                }
                boolean offsetReached = SpinStopTrigger.isNear(trigger.spinner.m_fadeThreshold, offset, 0.05f)
                        || SpinStopTrigger.isBetween(trigger.lastOffset, offset, trigger.spinner.m_fadeThreshold);

                boolean reset;
                if ((rotationReached || !trigger.condition.checkRotation) && (offsetReached || !trigger.condition.checkOffset))
                {
                    // Each new run of matching frames counts one pass; when remainingPasses
                    // reaches 0 the trigger resets and the spinner is dismissed.
                    if (!trigger.matched)
                    {
                        trigger.remainingPasses--;
                        trigger.matched = true;
                        reset = trigger.remainingPasses == 0;
                        if (reset)
                            trigger.reset();
                    }
                    else
                    {
                        trigger.update(rotation, offset);
                        reset = false;
                    }
                }
                else
                {
                    trigger.matched = false;
                    trigger.update(rotation, offset);
                    reset = false;
                }

                if (reset)
                {
                    setPhase(3);
                    setPhase(0);
                }
            }
            invalidate();
        }
        else
        {
            m_rotation = m_baseRotation + (m_progress * 120 + 240);
            // Stays at 127 up to progress 0.875, then rises to 255 at 1; e.g. 0.9 gives 153.
            int ringAlpha = (int) (255 * Math.max(.5f, (getClampedProgress() - .75f) * 4));
            arc.drawPulling(canvas, m_rotation, getClampedProgress(), m_ringAlpha, m_showArrow, ringAlpha);
        }
    }

    private float getClampedProgress()
    {
        return Math.min(1, m_progress);
    }

}
