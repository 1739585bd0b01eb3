/*
 * Infers whether the soft keyboard is showing from how far the layout's measured height falls
 * short of the screen height. A KeyboardVisibilityEvent goes to the event bus only when that guess
 * changes.
 */
package com.opera.android.custom_views;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import unnamed.DensityUtils;
import unnamed.EventBus;
import unnamed.KeyboardVisibilityEvent;

public class KeyboardDetectingRelativeLayout extends LayoutDirectionRelativeLayout {

    /**
     * How much smaller does the window need to be to consider that a keyboard will be showing.
     */
    private static int keyboardThreshold = 100;
    static {
        // One specific manufacturer and device pair gets a larger threshold.
        if ("Meizu".equalsIgnoreCase(Build.MANUFACTURER) &&
            "mx2".equalsIgnoreCase(Build.DEVICE)) {
            keyboardThreshold = 160;
        }
    }

    private boolean keyboardVisible;
    private int lastHeight;

    public KeyboardDetectingRelativeLayout(Context context) {
        super(context);
    }

    public KeyboardDetectingRelativeLayout(Context context, AttributeSet attributes) {
        super(context, attributes);
    }

    public KeyboardDetectingRelativeLayout(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        // Our measured size changed
        int startHeight = lastHeight;
        int endHeight = MeasureSpec.getSize(heightSpec);
        // Runs only when the height changed and an earlier height exists, so the first measure
        // never posts an event.
        if (startHeight != endHeight && startHeight > 0) {
            // In multi-window mode the window can be shorter than the screen with no keyboard at
            // all, so no guess is made.
            boolean inMultiWindowMode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
                    getContext() instanceof Activity && ((Activity) getContext()).isInMultiWindowMode();
            if (!inMultiWindowMode) {
                // A screen height of 1920 and a measured height of 1200 leave 720, above the
                // threshold, so the keyboard counts as visible.
                boolean visible = DensityUtils.getScreenHeight() - endHeight > keyboardThreshold;
                if (visible != keyboardVisible) {
                    keyboardVisible = visible;
                    EventBus.post(new KeyboardVisibilityEvent(keyboardVisible));
                }
            }
        }
        super.onMeasure(widthSpec, heightSpec);
        // Recorded after measuring, so the next call compares against this height.
        lastHeight = endHeight;
    }
}
