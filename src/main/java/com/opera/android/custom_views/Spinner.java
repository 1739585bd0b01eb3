/*
 * View that draws one drawable from a styled attribute, centred inside its padding and turning
 * continuously over time. onLayout stores the centre and sets the drawable's bounds around the
 * origin. onDraw moves the canvas to that centre, rotates it, draws, and schedules the next frame.
 * Without a drawable, layout and drawing do nothing beyond what the base class does.
 */
package com.opera.android.custom_views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import unnamed.ResourceIds;

/**
 * A simple Spinner view.
 */
public class Spinner extends View {
    private Drawable drawable;
    private int centerX;
    private int centerY;
    private int rotation;
    private long lastFrameTime;
    private boolean spinning = true;

    public Spinner(Context context) {
        super(context);
        loadAttributes(context, null);
    }

    public Spinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
    }

    public Spinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAttributes(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (drawable == null) {
            return;
        }

        int width = getWidth();
        int height = getHeight();

        int innerWidth = width - getPaddingLeft() - getPaddingRight();
        int innerHeight = height - getPaddingTop() - getPaddingBottom();

        centerX = getPaddingLeft() + innerWidth / 2;
        centerY = getPaddingTop() + innerHeight / 2;

        // The bounds are centred on the origin, so the canvas rotation in onDraw turns the
        // drawable about its own centre.
        drawable.setBounds(-innerWidth / 2, -innerHeight / 2, innerWidth / 2, innerHeight / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (drawable == null) {
            return;
        }

        int degrees = rotation;

        if (spinning) {
            // One degree per 3 ms of uptime, which is a full turn every 1080 ms. For example, an
            // uptime of 3600 ms with rotation 0 gives 1200 % 360 = 120 degrees.
            degrees = (int) ((SystemClock.uptimeMillis() / 3 + rotation) % 360);
        }

        canvas.save();
        // After the vertical flip, the y translation is negated so that the drawable's origin
        // lands at (centerX, centerY) on screen.
        canvas.scale(1.0f, -1.0f);
        canvas.translate(centerX, -centerY);
        canvas.rotate(-degrees);
        drawable.draw(canvas);
        canvas.restore();

        if (spinning) {
            long now = SystemClock.uptimeMillis();
            // A redraw is posted only when 50 ms have passed since the last post. Frames therefore
            // come about every 50 ms, and extra draws in between do not add more posts.
            if (now - lastFrameTime >= 50) {
                lastFrameTime = now;
                postInvalidateDelayed(50);
            }
        }
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Spinner);
        // The drawable is null when the attribute is missing, and then layout and drawing skip it.
        drawable = a.getDrawable(0);
        invalidate();
        a.recycle();
    }
}
