package com.opera.android.custom_views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup.LayoutParams;
import android.widget.Space;

import com.opera.android.OperaMiniApplicationTest.Recorder;
import com.opera.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ClickEvent;
import unnamed.EventBus;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class LayoutViewsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static int exactly(int size) {
        return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
    }

    private static AttributeSet attrs(int attr, String value) {
        return Robolectric.buildAttributeSet().addAttribute(attr, value).build();
    }

    private static View child(int width, int height) {
        View view = new Space(RuntimeEnvironment.getApplication());
        view.setLayoutParams(new LayoutParams(width, height));
        view.setMinimumHeight(height);
        return view;
    }

    @Test
    public void sizesFollowRatiosCapsAndPercentages() {
        AspectRatioFrameLayout frame = new AspectRatioFrameLayout(activity, attrs(R.attr.aspectRatio, "1.5"));
        frame.measure(exactly(300), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        assertEquals(200, frame.getMeasuredHeight());

        AspectRatioImageView image = new AspectRatioImageView(activity);
        image.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        image.setImageDrawable(new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));
        image.measure(exactly(300), MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST));
        assertEquals(150, image.getMeasuredHeight());

        MaxHeightScrollView scroll = new MaxHeightScrollView(activity, attrs(R.attr.maxScrollHeight, "100px"));
        scroll.addView(child(50, 500));
        scroll.measure(exactly(50), MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST));
        assertEquals(100, scroll.getMeasuredHeight());

        PercentWidthContainer container = new PercentWidthContainer(activity, attrs(R.attr.portraitWidthPercent, "0.8"));
        container.setPadding(40, 0, 40, 0);
        View content = child(0, 10);
        container.addView(content);
        container.measure(exactly(1000), exactly(100));
        assertEquals(736, content.getMeasuredWidth());
    }

    @Test
    public void footerSitsBelowContentAtTheBottom() {
        ContentAndFooterContainer container = new ContentAndFooterContainer(activity);
        View content = child(100, 10);
        View footer = child(100, 30);
        container.addView(content);
        container.addView(footer);
        container.measure(exactly(100), exactly(200));
        container.layout(0, 0, 100, 200);
        assertEquals(170, content.getHeight());
        assertEquals(170, footer.getTop());
        assertEquals(200, footer.getBottom());
    }

    @Test
    public void handledClickIsPosted() {
        Recorder recorder = new Recorder();
        EventBus.register(recorder);
        LayoutDirectionLinearLayout layout = new LayoutDirectionLinearLayout(activity);
        layout.performClick();
        layout.setOnClickListener(v -> { });
        layout.performClick();
        assertEquals(1, recorder.events.size());
        assertSame(layout, ((ClickEvent) recorder.events.get(0)).view);
    }
}
