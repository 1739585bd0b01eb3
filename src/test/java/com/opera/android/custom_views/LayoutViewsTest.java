package com.opera.android.custom_views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup.LayoutParams;
import android.widget.Space;

import com.opera.android.OperaMiniApplicationTest.Recorder;
import com.allavel.libs.undobar.MaxWidthLinearLayout;
import com.opera.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import unnamed.ClickEvent;
import unnamed.EventBus;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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
        view.setMinimumWidth(width);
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

        MaxWidthLinearLayout capped = new MaxWidthLinearLayout(activity, attrs(android.R.attr.maxWidth, "400px"));
        capped.measure(exactly(1080), exactly(100));
        assertEquals(400, capped.getMeasuredWidth());
    }

    @Test
    public void dialogButtonsStackWhenTheyDoNotFitInARow() {
        OperaDialogButtonContainer buttons = new OperaDialogButtonContainer(activity);
        buttons.addView(child(100, 20));
        buttons.addView(child(100, 20));
        buttons.measure(exactly(400), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        assertEquals(dimen(R.dimen.dialog_buttons_container_height), buttons.getMeasuredHeight());
        buttons.layout(0, 0, 400, buttons.getMeasuredHeight());
        assertEquals(400 - 100, buttons.getChildAt(1).getLeft());
        buttons.addView(child(300, 20));
        buttons.measure(exactly(400), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        assertEquals(3 * dimen(R.dimen.dialog_buttons_container_height_stacked), buttons.getMeasuredHeight());
        assertEquals(400, buttons.getChildAt(0).getMeasuredWidth());
    }

    @Test
    public void tabStripCentresTabsWithinItsSpacing() {
        SpacingPagerTabStrip strip = new SpacingPagerTabStrip(activity, attrs(R.attr.tabSpacing, "300px"));
        strip.setPadding(0, 0, 0, 0);
        strip.measure(exactly(400), exactly(48));
        strip.measure(exactly(400), exactly(48));
        assertEquals(50, strip.getPaddingLeft());
        assertEquals(50, strip.getPaddingRight());
    }

    @Test
    public void gridLaysOutAtLeastItsExtraSpace() {
        RecyclerView list = new RecyclerView(activity);
        LayoutDirectionGridLayoutManager manager = new LayoutDirectionGridLayoutManager(list, 2, RecyclerView.VERTICAL, 120);
        assertEquals(120, manager.getExtraLayoutSpace(new RecyclerView.State()));
    }

    private int dimen(int id) {
        return activity.getResources().getDimensionPixelSize(id);
    }

    private static int pixel(View view, int width, int height, int x, int y) {
        view.measure(exactly(width), exactly(height));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    @Test
    public void spinnerDrawsItsDrawable() {
        Spinner spinner = new Spinner(activity, attrs(R.attr.spinnerDrawable, "@android:color/white"));
        assertEquals(Color.WHITE, pixel(spinner, 20, 20, 10, 10));
    }

    @Test
    public void arrowFillsATriangleWithItsApexAtTheTop() {
        ArrowView arrow = new ArrowView(activity, attrs(R.attr.arrowFillColor, "#FF00FF00"));
        assertEquals(Color.GREEN, pixel(arrow, 40, 20, 20, 15));
        assertEquals(0, pixel(arrow, 40, 20, 2, 2));
    }

    @Test
    public void scrollViewShowsTheIndicatorOnTheSideWithMoreContent() {
        IndicatingHorizontalScrollView scroll = new IndicatingHorizontalScrollView(activity);
        scroll.addView(child(1000, 40));
        assertEquals(0xFF606060, pixel(scroll, 200, 40, 200 - dimen(R.dimen.scroll_indicator_gap) - 4, 20));
        assertEquals(0, pixel(scroll, 200, 40, 4, 20));
    }

    @Test
    public void circlesDrawTheirProgressAndImage() {
        DataSavingsCircle circle = new DataSavingsCircle(activity);
        circle.setProgress(0.25f);
        assertEquals(activity.getColor(R.color.data_savings_progress), pixel(circle, 100, 100, 82, 18));
        assertEquals(0xFFD6D6D6, pixel(circle, 100, 100, 82, 82));

        CircleImageView image = new CircleImageView(activity);
        Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        image.setImageBitmap(red);
        image.measure(exactly(100), exactly(80));
        assertEquals(80, image.getMeasuredWidth());
        assertEquals(Color.RED, pixel(image, 80, 80, 40, 40));
        assertEquals(0, pixel(image, 80, 80, 2, 2));
    }

    @Test
    public void dialogTitleHeightDependsOnItsText() {
        OperaDialogTitle title = new OperaDialogTitle(activity);
        title.setMaxLines(1);
        title.setLayoutParams(new LayoutParams(300, LayoutParams.WRAP_CONTENT));
        title.measure(exactly(300), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        assertEquals(dimen(R.dimen.dialog_title_height_no_text), title.getMeasuredHeight());
        title.setText("Title");
        title.measure(exactly(300), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        assertEquals(dimen(R.dimen.dialog_title_height), title.getMeasuredHeight());
    }

    @Test
    public void privateStateReachesSelectionAwareChildren() {
        PrivateLinearLayout outer = new PrivateLinearLayout(activity);
        LayoutDirectionLinearLayout middle = new LayoutDirectionLinearLayout(activity);
        PrivateLinearLayout inner = new PrivateLinearLayout(activity);
        outer.addView(middle);
        middle.addView(inner);
        outer.setExtraState(true);
        assertTrue(java.util.Arrays.stream(inner.getDrawableState()).anyMatch(s -> s == R.attr.lm_state_selected));
        outer.setExtraState(false);
        assertFalse(java.util.Arrays.stream(inner.getDrawableState()).anyMatch(s -> s == R.attr.lm_state_selected));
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
