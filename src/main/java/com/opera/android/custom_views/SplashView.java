/*
 * Frame layout that reports, only once, that it has been drawn: its first onDraw posts a
 * SplashFinishedEvent to the event bus.
 */
package com.opera.android.custom_views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.opera.android.Dimmer;

import unnamed.DimmerListener;
import unnamed.EventBus;
import unnamed.SplashFinishedEvent;
import unnamed.UiThread;

public class SplashView extends LayoutDirectionFrameLayout implements DimmerListener {
    private boolean firstDrawPending = true;

    public SplashView(Context context) {
        super(context);
    }

    public SplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The flag keeps later draws from posting again. The event is sent through UiThread.post
        // rather than straight from inside the draw.
        if (firstDrawPending) {
            firstDrawPending = false;
            UiThread.post(new Runnable() {
                @Override
                public final void run() {
                    EventBus.post(new SplashFinishedEvent());
                }
            });
        }
    }

    @Override
    public final void onDimmerChanged(Dimmer dimmer) {
    }
}
