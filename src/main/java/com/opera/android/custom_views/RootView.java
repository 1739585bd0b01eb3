/*
 * Root layout that guards its measure pass: while onMeasure runs, getChildAt returns a zero-size
 * placeholder instead of null, and removing a child reports an IllegalStateException to
 * ErrorReporter but still removes it. Each dispatched touch event also clears the touch timer and
 * opens and closes the MAIN touch session, plus the DEBUG session when debugTouch is set.
 */
package com.opera.android.custom_views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import unnamed.RootLayoutBase;
import unnamed.ErrorReporter;
import unnamed.TouchSession;
import unnamed.EventTimer;

public class RootView extends RootLayoutBase
{
    public RootView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public RootView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public RootView(Context context)
    {
        super(context);
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
    }

    /**
     * Set only around super.onMeasure; getChildAt and the removal checks read it.
     */
    private boolean m_measuring;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        m_measuring = true;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        m_measuring = false;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public View getChildAt(int index)
    {
        View child;
        if (!m_measuring)
            child = super.getChildAt(index);
        else
        {
            child = super.getChildAt(index);
            // hand out a placeholder for children removed while measuring
            if (child == null)
            {
                child = new View(getContext());
                // Zero-size layout params let measuring code treat the placeholder as an empty
                // child.
                child.setLayoutParams(new FrameLayout.LayoutParams(0, 0));
            }
        }
        return child;
    }

    @Override
    public void removeView(View view)
    {
        reportRemoveDuringMeasure();
        super.removeView(view);
    }

    private void reportRemoveDuringMeasure()
    {
        if (m_measuring)
            ErrorReporter.report(new IllegalStateException("#removeView while #onMeasure"));
    }

    @Override
    public void removeViewInLayout(View view)
    {
        reportRemoveDuringMeasure();
        super.removeViewInLayout(view);
    }

    @Override
    public void draw(Canvas canvas)
    {
        super.draw(canvas);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        boolean result = super.dispatchTouchEvent(ev);
        // Cleared only after the event has been dispatched to the children.
        m_touchTracker.lastTime = 0;

        if (debugTouch)
        {
            TouchSession.DEBUG.begin();
            TouchSession.DEBUG.end();
        }

        TouchSession.MAIN.begin();
        TouchSession.MAIN.end();

        return result;
    }

    /**
     * When set, every dispatched event also runs the DEBUG touch session.
     */
    public boolean debugTouch = false;

    private final EventTimer m_measureTracker = new EventTimer();
    private final EventTimer m_touchTracker = new EventTimer();
}
