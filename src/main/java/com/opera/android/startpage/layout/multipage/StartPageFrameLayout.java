package com.opera.android.startpage.layout.multipage;

import android.content.Context;
import android.util.AttributeSet;

import com.opera.android.custom_views.LayoutDirectionFrameLayout;

import unnamed.EventBus;
import unnamed.FirstLayoutEvent;

/**
 * A frame layout that is used in the Start Page layout hierarchy.
 *
 * A StartPageFrameLayout instance broadcasts the FirstLayoutEvent
 * event immediately after the first layout pass.
 */
public class StartPageFrameLayout extends LayoutDirectionFrameLayout {

    public StartPageFrameLayout(Context context) {
        super(context);
    }

    public StartPageFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StartPageFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Set only here and never cleared, so each instance posts at most one event.
     */
    private boolean laidOut = false;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Posting after super.onLayout means children already have their positions when
        // subscribers react.
        super.onLayout(changed, left, top, right, bottom);

        if (!laidOut) {
            laidOut = true;

            /* The event is sent once, after the first layout pass. */
            EventBus.post(new FirstLayoutEvent());
        }
    }
}
