/*
 * Robolectric test of the reader-mode loading layout: three fixed-size plain children stand in for
 * the spinner, the image and the description, and measuring and laying out the layout checks its
 * wrapped size and where each child lands.
 */
package com.opera.android;

import android.app.Activity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup.LayoutParams;

import com.opera.android.custom_views.StylingImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ReaderModeLoadingViewLayoutTest {
    @Test
    public void spinnerAndImageSitCentredAboveTheText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReaderModeLoadingViewLayout layout = new ReaderModeLoadingViewLayout(activity);
        View spinner = add(layout, new View(activity), R.id.progress, 20, 20);
        View image = add(layout, new StylingImageView(activity), R.id.loading_image, 40, 60);
        View text = add(layout, new View(activity), R.id.loading_description, 100, 10);
        layout.onFinishInflate();
        // Under AT_MOST 200 both ways the layout wraps its content: width 100 is the widest child
        // (the text), and height 70 is the image's 60 plus the text's 10, so the spinner adds no
        // height.
        layout.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(200, MeasureSpec.AT_MOST));
        assertEquals(100, layout.getMeasuredWidth());
        assertEquals(70, layout.getMeasuredHeight());
        layout.layout(0, 0, 100, 70);
        assertEquals(20, spinner.getLeft());
        assertEquals(20, spinner.getTop());
        assertEquals(40, image.getLeft());
        // The text starts at 60, directly under the 60-pixel-high image.
        assertEquals(60, text.getTop());
    }

    /**
     * Gives the child an id and a fixed size through plain layout params, then adds it before
     * onFinishInflate runs.
     */
    private static View add(ReaderModeLoadingViewLayout layout, View child, int id, int width, int height) {
        child.setId(id);
        layout.addView(child, new LayoutParams(width, height));
        return child;
    }
}
