/*
 * Robolectric tests of several custom views, each built directly in a plain activity with hand-set
 * children, sizes or touch events instead of inflated layouts. They cover video aspect-ratio
 * measuring, and drag-to-seek and tap handling on the video controller. They also cover the
 * startup layout's logo cap and content centring, and the news category text colour under
 * selection and theme changes. The last two cover the omnibar container's comment offset and
 * reversed drawing order, and the settings spinner button's subtitle handling.
 */
package com.opera.android;

import android.app.Activity;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup.LayoutParams;
import android.widget.SeekBar;

import com.opera.android.bar.OmniRightContainerLayout;
import com.opera.android.custom_views.StylingImageButton;
import com.opera.android.mediaplayer.VideoControllerTouchDelegate;
import com.opera.android.settings.SettingsManager;
import com.opera.android.settings.SpinnerButton;
import com.opera.android.startpage.imagegallery.VideoView;
import com.opera.android.startpage.layout.toolbar.NewsCategoryView;
import com.opera.android.startup.view.StartupLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.AppTheme;
import unnamed.ColorPalette;
import unnamed.SettingsProvider;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static int exactly(int size) {
        return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
    }

    /**
     * The child fills the parent's width and takes the given height, which may itself be
     * MATCH_PARENT.
     */
    private View child(int id, int height) {
        View view = new View(activity);
        view.setId(id);
        view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height));
        return view;
    }

    @Test
    public void videoKeepsItsAspectRatio() {
        VideoView video = new VideoView(activity);
        // A 1920x1080 video in a 1000x1000 box keeps the full width and gets 1000 * 1080 / 1920 =
        // 562.5, cut to 562, as its height.
        video.onVideoSizeChanged(null, 1920, 1080);
        video.measure(exactly(1000), exactly(1000));
        assertEquals(1000, video.getMeasuredWidth());
        assertEquals(562, video.getMeasuredHeight());
    }

    @Test
    public void verticalDragSeeksAndTapClicks() {
        VideoControllerTouchDelegate delegate = new VideoControllerTouchDelegate(activity);
        delegate.seekBar = new SeekBar(activity);
        delegate.seekBar.setMax(100);
        delegate.seekBar.setProgress(10);
        // The bar is 200 pixels tall, which sets the scale for vertical drags below.
        delegate.seekBar.layout(0, 0, 100, 200);
        long t = SystemClock.uptimeMillis();
        delegate.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 100, 0));
        delegate.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 52, 40, 0));
        // Dragging up 60 pixels on a 200-pixel bar with max 100 adds 60 * 100 / 200 = 30, so
        // progress goes from 10 to 40; the 2-pixel sideways move plays no part.
        assertEquals(10 + 60 * 100 / 200, delegate.seekBar.getProgress());
        delegate.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 52, 40, 0));
        // Release ends seeking: a sideways drag then leaves the progress alone.
        delegate.onTouchEvent(MotionEvent.obtain(t + 100, t + 100, MotionEvent.ACTION_DOWN, 50, 100, 0));
        // This drag is mostly sideways (40 left, 10 up), and with seeking ended not even its
        // vertical part changes the progress.
        delegate.onTouchEvent(MotionEvent.obtain(t + 100, t + 120, MotionEvent.ACTION_MOVE, 10, 90, 0));
        delegate.onTouchEvent(MotionEvent.obtain(t + 100, t + 140, MotionEvent.ACTION_CANCEL, 10, 90, 0));
        assertEquals(40, delegate.seekBar.getProgress());

        boolean[] clicked = {false};
        delegate.setOnClickListener(v -> clicked[0] = true);
        // A down and an up at the same point 50 ms apart count as a tap and reach the click
        // listener.
        delegate.onTouchEvent(MotionEvent.obtain(t + 500, t + 500, MotionEvent.ACTION_DOWN, 50, 100, 0));
        delegate.onTouchEvent(MotionEvent.obtain(t + 500, t + 550, MotionEvent.ACTION_UP, 50, 100, 0));
        assertTrue(clicked[0]);
    }

    @Test
    public void startupLayoutCapsTheLogoAndCentresTheContent() {
        View logo = child(R.id.logo, LayoutParams.MATCH_PARENT);
        View content = child(R.id.startup_content, 100);
        View footer = child(R.id.startup_footer, 50);
        // The anonymous subclass adds the children and calls onFinishInflate in its initializer,
        // in place of inflation.
        StartupLayout layout = new StartupLayout(activity) {
            {
                addView(logo);
                addView(content);
                addView(footer);
                onFinishInflate();
            }
        };
        layout.measure(exactly(300), exactly(400));
        layout.layout(0, 0, 300, 400);
        // 400 * 0.3 / 3.4 = 35 caps the logo, with 1.2 * 35 = 42 above and below it.
        assertEquals(42, logo.getTop());
        assertEquals(35, logo.getHeight());
        // The 50-pixel footer sits at the bottom: 400 - 50 = 350.
        assertEquals(350, footer.getTop());
        // Centred between the logo's bottom (77) and the spacing above the footer (350 - 24).
        assertEquals(151, content.getTop());
    }

    @Test
    public void newsCategoryColourFollowsSelectionAndTheme() {
        NewsCategoryView view = new NewsCategoryView(activity);
        // Unselected, the text uses the news category colour resource; once selected it takes the
        // palette's selected colour.
        assertEquals(activity.getColor(R.color.news_category_text), view.getCurrentTextColor());
        view.setSelected(true);
        assertEquals(ColorPalette.getSelectedColor(), view.getCurrentTextColor());
        SettingsManager settings = SettingsProvider.getSettingsManager();
        // The colour read after setting the theme is the old one; only onThemeChanged reapplies
        // it, giving a different value that still equals the palette's current selected colour.
        settings.setAppTheme(AppTheme.BLUE);
        int red = view.getCurrentTextColor();
        view.onThemeChanged();
        assertNotEquals(red, view.getCurrentTextColor());
        assertEquals(ColorPalette.getSelectedColor(), view.getCurrentTextColor());
    }

    @Test
    public void omniContainerShiftsCommentsAndDrawsInReverse() {
        StylingImageButton comments = new StylingImageButton(activity);
        comments.setId(R.id.comments);
        // The subclass exposes the protected getChildDrawingOrder; its initializer adds a plain
        // view, then the comments button, and finishes inflation.
        var layout = new OmniRightContainerLayout(activity) {
            {
                addView(new View(activity));
                addView(comments);
                onFinishInflate();
            }

            int order(int i) {
                return getChildDrawingOrder(getChildCount(), i);
            }
        };
        // The comments button is shifted left by the offset dimension, and with two children
        // drawing is reversed: slot 0 draws child 1 and slot 1 draws child 0.
        assertEquals(-activity.getResources().getDimensionPixelSize(R.dimen.omni_comments_offset), comments.getTranslationX(), 0f);
        assertEquals(1, layout.order(0));
        assertEquals(0, layout.order(1));
    }

    @Test
    public void spinnerButtonShowsSubtitleOnlyWhenSet() {
        // Built from an attribute set with a title and a non-empty subtitle; the subclass exposes
        // the protected suggested minimum height.
        var button = new SpinnerButton(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.settingTitle, "Language").addAttribute(R.attr.settingSubtitle, "English").build()) {
            int minHeight() {
                return getSuggestedMinimumHeight();
            }
        };
        View subtitle = button.findViewById(R.id.subtitle);
        assertEquals(View.VISIBLE, subtitle.getVisibility());
        // With a subtitle, the title is aligned to the bottom and the taller with-subtitle height
        // is the minimum; an empty subtitle hides it and the minimum drops to the plain button
        // height.
        assertEquals(Gravity.BOTTOM, ((android.widget.TextView) button.findViewById(R.id.title)).getGravity() & Gravity.VERTICAL_GRAVITY_MASK);
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.settings_status_button_with_subtitle_height), button.minHeight());
        button.setSubtitle("");
        assertEquals(View.GONE, subtitle.getVisibility());
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.settings_button_height), button.minHeight());
        button.setEnabled(false);
        // Disabling the button disables its arrow as well.
        assertFalse(button.findViewById(R.id.arrow).isEnabled());
    }
}
