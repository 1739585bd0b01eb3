package com.opera.android.custom_views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.v7.widget.RecyclerView;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup.LayoutParams;
import android.widget.Space;

import com.opera.android.OperaMiniApplicationTest.Recorder;
import com.allavel.libs.undobar.MaxWidthLinearLayout;
import com.opera.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import unnamed.ClickEvent;
import unnamed.ColorPalette;
import unnamed.EventBus;
import unnamed.SettingsProvider;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class LayoutViewsTest {
    /**
     * A started activity gives the views a themed context for their attributes and dimensions.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static int exactly(int size) {
        return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
    }

    private static AttributeSet attrs(int attr, String value) {
        // An attribute set holding only the given attribute, as if inflated from XML.
        return Robolectric.buildAttributeSet().addAttribute(attr, value).build();
    }

    private static View child(int width, int height) {
        // Space draws nothing. Its minimum size is what it reports when the measure spec is not
        // exact, so the min-size lines below make a wrap measure come out at the requested size.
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
        // The height follows the width and the ratio: 300 / 1.5 = 200.
        assertEquals(200, frame.getMeasuredHeight());

        AspectRatioImageView image = new AspectRatioImageView(activity);
        image.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        image.setImageDrawable(new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));
        image.measure(exactly(300), MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST));
        // The 200 x 100 image keeps its 2:1 shape at a width of 300, so the height is 150.
        assertEquals(150, image.getMeasuredHeight());

        MaxHeightScrollView scroll = new MaxHeightScrollView(activity, attrs(R.attr.maxScrollHeight, "100px"));
        scroll.addView(child(50, 500));
        scroll.measure(exactly(50), MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST));
        // The 500-pixel child is capped at the 100px maximum.
        assertEquals(100, scroll.getMeasuredHeight());

        PercentWidthContainer container = new PercentWidthContainer(activity, attrs(R.attr.portraitWidthPercent, "0.8"));
        container.setPadding(40, 0, 40, 0);
        View content = child(0, 10);
        container.addView(content);
        container.measure(exactly(1000), exactly(100));
        // The percentage applies to the width inside the padding: (1000 - 40 - 40) * 0.8 = 736.
        assertEquals(736, content.getMeasuredWidth());

        MaxWidthLinearLayout capped = new MaxWidthLinearLayout(activity, attrs(android.R.attr.maxWidth, "400px"));
        capped.measure(exactly(1080), exactly(100));
        // The 1080 width offered is capped at maxWidth, 400.
        assertEquals(400, capped.getMeasuredWidth());
    }

    @Test
    public void dialogButtonsStackWhenTheyDoNotFitInARow() {
        OperaDialogButtonContainer buttons = new OperaDialogButtonContainer(activity);
        buttons.addView(child(100, 20));
        buttons.addView(child(100, 20));
        buttons.measure(exactly(400), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // Two 100-wide buttons fit in 400, so they share one row of the container's height.
        assertEquals(dimen(R.dimen.dialog_buttons_container_height), buttons.getMeasuredHeight());
        buttons.layout(0, 0, 400, buttons.getMeasuredHeight());
        // The row is right-aligned, so the second button starts at 400 - 100.
        assertEquals(400 - 100, buttons.getChildAt(1).getLeft());
        // The buttons now need 100 + 100 + 300 = 500, more than 400, so they stack.
        buttons.addView(child(300, 20));
        buttons.measure(exactly(400), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        assertEquals(3 * dimen(R.dimen.dialog_buttons_container_height_stacked), buttons.getMeasuredHeight());
        // Stacked buttons stretch to the full width.
        assertEquals(400, buttons.getChildAt(0).getMeasuredWidth());
    }

    @Test
    public void tabStripCentresTabsWithinItsSpacing() {
        SpacingPagerTabStrip strip = new SpacingPagerTabStrip(activity, attrs(R.attr.tabSpacing, "300px"));
        strip.setPadding(0, 0, 0, 0);
        strip.measure(exactly(400), exactly(48));
        // The second pass starts from the padding set by the first, so the values below must hold
        // on repeated measures.
        strip.measure(exactly(400), exactly(48));
        // The tabs are centred in the 300 spacing: (400 - 300) / 2 = 50 on each side.
        assertEquals(50, strip.getPaddingLeft());
        assertEquals(50, strip.getPaddingRight());
    }

    @Test
    public void gridLaysOutAtLeastItsExtraSpace() {
        RecyclerView list = new RecyclerView(activity);
        LayoutDirectionGridLayoutManager manager = new LayoutDirectionGridLayoutManager(list, 2, RecyclerView.VERTICAL, 120);
        // The extra layout space is the value passed to the constructor.
        assertEquals(120, manager.getExtraLayoutSpace(new RecyclerView.State()));
    }

    private int dimen(int id) {
        return activity.getResources().getDimensionPixelSize(id);
    }

    /** One drawing call: its kind, the paint's colour and shader, its bounds, and an arc's angles or the vertices. */
    private record Drawn(String kind, int color, Shader shader, RectF bounds, float... points) { }

    /** Records the drawing calls of a view in place of pixels, which the machine may not render. */
    private static class Recording extends Canvas {
        /**
         * Calls are kept in the order the view made them.
         */
        final List<Drawn> calls = new ArrayList<>();

        private void add(String kind, Paint paint, RectF bounds, float... points) {
            // A null paint is recorded as colour 0 and no shader.
            calls.add(new Drawn(kind, paint == null ? 0 : paint.getColor(), paint == null ? null : paint.getShader(), bounds, points));
        }

        @Override public void drawRect(Rect rect, Paint paint) { add("rect", paint, new RectF(rect)); }
        @Override public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) { add("bitmap", paint, null); }
        @Override public void drawArc(RectF oval, float start, float sweep, boolean useCenter, Paint paint) { add("arc", paint, new RectF(oval), start, sweep); }
        /**
         * A circle is recorded as its bounding square.
         */
        @Override public void drawCircle(float x, float y, float r, Paint paint) { add("circle", paint, new RectF(x - r, y - r, x + r, y + r)); }
        @Override public void drawVertices(VertexMode mode, int count, float[] verts, int vertOffset, float[] texs, int texOffset,
                int[] colors, int colorOffset, short[] indices, int indexOffset, int indexCount, Paint paint) {
            // The colour comes from the vertex colours, not the paint; count is the number of
            // floats, so a triangle copies six.
            calls.add(new Drawn("vertices", colors[colorOffset], null, null, Arrays.copyOfRange(verts, vertOffset, vertOffset + count)));
        }
    }

    private static List<Drawn> draw(View view, int width, int height, String kind) {
        view.measure(exactly(width), exactly(height));
        view.layout(0, 0, width, height);
        Recording canvas = new Recording();
        view.draw(canvas);
        // Calls of other kinds are dropped, so index 0 is the first call of the requested kind.
        return canvas.calls.stream().filter(call -> call.kind.equals(kind)).collect(Collectors.toList());
    }

    @Test
    public void spinnerDrawsItsDrawable() {
        Spinner spinner = new Spinner(activity, attrs(R.attr.spinnerDrawable, "@android:color/white"));
        // The colour drawable becomes a white rect.
        Drawn rect = draw(spinner, 20, 20, "rect").get(0);
        assertEquals(Color.WHITE, rect.color);
        // The bounds are centred on the origin, half the view size each way.
        assertEquals(new RectF(-10, -10, 10, 10), rect.bounds);
    }

    @Test
    public void arrowFillsATriangleWithItsApexAtTheTop() {
        ArrowView arrow = new ArrowView(activity, attrs(R.attr.arrowFillColor, "#FF00FF00"));
        Drawn triangle = draw(arrow, 40, 20, "vertices").get(0);
        assertEquals(Color.GREEN, triangle.color);
        // Vertices run bottom-left (0, 20), apex at the top centre (20, 0), bottom-right (40, 20).
        assertArrayEquals(new float[] {0, 20, 20, 0, 40, 20}, triangle.points, 0);
    }

    @Test
    public void scrollViewShowsTheIndicatorOnTheSideWithMoreContent() {
        IndicatingHorizontalScrollView scroll = new IndicatingHorizontalScrollView(activity);
        scroll.addView(child(1000, 40));
        // With 1000 of content in a 200 viewport and no scroll, one indicator is drawn.
        assertEquals(1, draw(scroll, 200, 40, "bitmap").size());
        // Robolectric draws a bitmap drawable at the origin, so the side is read from its bounds.
        Drawable indicator = ReflectionHelpers.getField(scroll, "indicator");
        // The indicator sits on the right, a gap in from the view's edge.
        assertEquals(200 - dimen(R.dimen.scroll_indicator_gap), indicator.getBounds().right);
    }

    @Test
    public void circlesDrawTheirProgressAndImage() {
        DataSavingsCircle circle = new DataSavingsCircle(activity);
        circle.setProgress(0.25f);
        Recording buffer = new Recording();
        ReflectionHelpers.setField(circle, "buffer", Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        // The circle draws into its buffer canvas, so a Recording there captures the arcs.
        ReflectionHelpers.setField(circle, "bufferCanvas", buffer);
        draw(circle, 100, 100, "bitmap");
        assertEquals(activity.getColor(R.color.data_savings_progress), buffer.calls.get(0).color);
        // A progress of 0.25 sweeps 0.25 * 360 = 90 degrees, starting at -90 (the top).
        assertArrayEquals(new float[] {-90, 90}, buffer.calls.get(0).points, 0);
        assertEquals(0xFFD6D6D6, buffer.calls.get(1).color);
        // The grey remainder starts at -90 + 90 = 0 and sweeps 360 - 90 = 270.
        assertArrayEquals(new float[] {0, 270}, buffer.calls.get(1).points, 0);

        CircleImageView image = new CircleImageView(activity);
        image.setImageBitmap(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        image.measure(exactly(100), exactly(80));
        // The view measures square, at the smaller of 100 and 80.
        assertEquals(80, image.getMeasuredWidth());
        // The picture is the second circle call.
        Drawn picture = draw(image, 80, 80, "circle").get(1);
        assertEquals(new RectF(0, 0, 80, 80), picture.bounds);
        Matrix matrix = new Matrix();
        picture.shader.getLocalMatrix(matrix);
        RectF mapped = new RectF(0, 0, 40, 40);
        matrix.mapRect(mapped);
        // The shader's matrix scales the 40 x 40 bitmap by 2 to fill the 80 x 80 circle.
        assertEquals(picture.bounds, mapped);
    }

    @Test
    public void circlesRedrawIntoAClearBufferOfTheirSize() {
        DataSavingsCircle circle = new DataSavingsCircle(activity);
        draw(circle, 100, 100, "bitmap");
        draw(circle, 60, 40, "bitmap");
        Bitmap buffer = ReflectionHelpers.getField(circle, "buffer");
        // Redrawing at a new size recreates the buffer at 60 x 40.
        assertEquals(60, buffer.getWidth());
        assertEquals(40, buffer.getHeight());

        CircleImageView image = new CircleImageView(activity);
        ShapeDrawable shape = new ShapeDrawable();
        shape.setIntrinsicWidth(10);
        shape.setIntrinsicHeight(10);
        shape.getPaint().setColor(Color.TRANSPARENT);
        image.setImageDrawable(shape);
        draw(image, 40, 40, "circle");
        Bitmap imageBuffer = ReflectionHelpers.getField(image, "bitmapBuffer");
        // What an earlier, opaque image left in the buffer.
        imageBuffer.eraseColor(Color.RED);
        draw(image, 40, 40, "circle");
        // The buffer is cleared before each draw, so a transparent image leaves no red behind.
        assertEquals(0, imageBuffer.getPixel(5, 5));
    }

    @Test
    public void dialogTitleHeightDependsOnItsText() {
        OperaDialogTitle title = new OperaDialogTitle(activity);
        title.setMaxLines(1);
        title.setLayoutParams(new LayoutParams(300, LayoutParams.WRAP_CONTENT));
        title.measure(exactly(300), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // With no text, the title takes the no-text height.
        assertEquals(dimen(R.dimen.dialog_title_height_no_text), title.getMeasuredHeight());
        title.setText("Title");
        title.measure(exactly(300), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // Setting text switches to the normal title height.
        assertEquals(dimen(R.dimen.dialog_title_height), title.getMeasuredHeight());
    }

    @Test
    public void privateStateReachesSelectionAwareChildren() {
        PrivateLinearLayout outer = new PrivateLinearLayout(activity);
        LayoutDirectionLinearLayout middle = new LayoutDirectionLinearLayout(activity);
        PrivateLinearLayout inner = new PrivateLinearLayout(activity);
        outer.addView(middle);
        middle.addView(inner);
        // The middle layout is not a PrivateLinearLayout, yet the state still reaches the inner
        // one through it.
        outer.setExtraState(true);
        assertTrue(Arrays.stream(inner.getDrawableState()).anyMatch(s -> s == R.attr.lm_state_selected));
        outer.setExtraState(false);
        assertFalse(Arrays.stream(inner.getDrawableState()).anyMatch(s -> s == R.attr.lm_state_selected));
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
    public void layoutBuiltInCodeTakesGravityAndDirection() {
        LayoutDirectionLinearLayout aligned = new LayoutDirectionLinearLayout(activity);
        aligned.setGravityMode(Gravity.END);
        // Masking with END checks the END bits while ignoring any vertical gravity bits.
        assertEquals(Gravity.END, aligned.getGravity() & Gravity.END);
        LayoutDirectionLinearLayout reversed = new LayoutDirectionLinearLayout(activity);
        reversed.setDirection(View.LAYOUT_DIRECTION_RTL);
        assertEquals(View.LAYOUT_DIRECTION_RTL, reversed.getLayoutDirection());
    }

    @Test
    public void cardWithoutContentViewFollowsTheTheme() {
        CardView card = new CardView(activity);
        ColorDrawable background = new ColorDrawable(Color.GRAY);
        card.setBackground(background);
        SettingsProvider.getSettingsManager().setBoolean("night_mode", true);
        // In night mode, the card tints its own background with a multiply filter in the card
        // background colour.
        card.onThemeChanged();
        assertEquals(new PorterDuffColorFilter(ColorPalette.getCardBackgroundColor(), PorterDuff.Mode.MULTIPLY), background.getColorFilter());
    }

    @Test
    public void handledClickIsPosted() {
        Recorder recorder = new Recorder();
        EventBus.register(recorder);
        LayoutDirectionLinearLayout layout = new LayoutDirectionLinearLayout(activity);
        // Without a click listener the click is not handled, so nothing is posted.
        layout.performClick();
        layout.setOnClickListener(v -> { });
        layout.performClick();
        // Only the click handled by the listener posted an event.
        assertEquals(1, recorder.events.size());
        assertSame(layout, ((ClickEvent) recorder.events.get(0)).view);
    }
}
