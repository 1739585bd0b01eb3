/*
 * Turns touches on a FrameLayout into seek bar changes: a tap performs a click, and a mostly
 * vertical drag moves the bar's progress relative to where it stood at touch down. seekBar must be
 * assigned before touches arrive, since the gesture callbacks read it.
 */
package com.opera.android.mediaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.SeekBar;

public class VideoControllerTouchDelegate extends FrameLayout {

    public SeekBar seekBar;

    /**
     * Progress at touch down; every scroll step is measured from here, not from the previous step.
     */
    int startProgress;
    private final GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            startProgress = seekBar.getProgress();
            return super.onDown(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return performClick();
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            float deltaX = e2.getRawX() - e1.getRawX();
            float deltaY = e2.getRawY() - e1.getRawY();

            // Vertical movement must exceed three times the horizontal movement. Once set, seeking
            // stays on for the rest of the gesture even if the drag turns sideways.
            if (Math.abs(deltaY) > Math.abs(deltaX) * 3) {
                VideoControllerTouchDelegate.this.seeking = true;
            }

            if (VideoControllerTouchDelegate.this.seeking) {
                // A drag over the full bar height moves progress by its max, and upward drags
                // increase it. For example, with max 1000 and height 200, a 50 pixel drag up gives
                // deltaY -50 and progress of start plus 250.
                seekBar.setProgress(startProgress - (int) (deltaY * seekBar.getMax() / seekBar.getHeight()));
                return true;
            }

            return false;
        }
    });
    boolean seeking;

    public VideoControllerTouchDelegate(Context context) {
        super(context);
    }

    public VideoControllerTouchDelegate(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoControllerTouchDelegate(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        seeking = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        // The detector sees every event first; seeking is cleared only afterwards on up or cancel,
        // ready for the next gesture.
        gestureDetector.onTouchEvent(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                seeking = false;
                break;
        }

        // Returning true keeps the rest of the gesture's events coming to this view.
        return true;
    }
}
