/*
 * Robolectric tests of the browser's main activity. After setup its content view holds a RootView
 * whose first child is a splash view. Drawing that splash and idling the main looper replaces it
 * with the start page and drops the splash listener. The start test prints the startup status,
 * some settings and the view tree before and after that swap. Other tests check that destroying
 * the activity before the swap stops later splash events, that the launcher intent names this
 * activity, and which base context and resources the activity uses.
 */
package com.opera.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.opera.android.custom_views.RootView;
import com.opera.android.custom_views.SplashView;
import com.opera.android.startpage.layout.multipage.StartPageFrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import unnamed.MiniContextWrapper;
import unnamed.EventBus;
import unnamed.SplashFinishedEvent;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MiniActivityTest {
    /** The README's start command: opens the browser's activity and prints what it shows. */
    @Test
    public void start() {
        // Reports the startup status and two settings from the process-wide settings manager
        // before the activity is built.
        System.out.println("Application started; startup status " + unnamed.StartupStatus.get()
                + "; installation id " + unnamed.SettingsProvider.getSettingsManager().getString("installation_id")
                + "; compression " + unnamed.SettingsProvider.getSettingsManager().getCompressionMode());
        MiniActivity activity = Robolectric.buildActivity(MiniActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        System.out.println("Main screen, at start:");
        print(content, "  ");
        // Drawing the splash and running queued main-thread work turns the splash into the start
        // page, so the second print shows the replaced tree.
        splashDraws(activity);
        System.out.println("Main screen, once startup is ready:");
        print(content, "  ");
        assertTrue(content.getChildAt(0) instanceof RootView);
    }

    /**
     * Walks the tree depth first, printing one line per view with its class and laid-out width and
     * height, indented two more spaces per level.
     */
    private static void print(View view, String indent) {
        System.out.println(indent + view.getClass().getName() + " " + view.getWidth() + "x" + view.getHeight());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    private static void splashDraws(MiniActivity activity) {
        RootView root = (RootView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // A 1x1 bitmap is enough for the canvas, because only the draw call on the splash matters;
        // idling the main looper then runs whatever that draw posted to the main thread.
        root.getChildAt(0).draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void splashGivesWayToStartPageOnceDrawn() {
        MiniActivity activity = Robolectric.buildActivity(MiniActivity.class).setup().get();
        RootView root = (RootView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(root.getChildAt(0) instanceof SplashView);

        splashDraws(activity);
        // The splash is removed rather than hidden, since exactly one child remains and it is the
        // start page.
        assertEquals(1, root.getChildCount());
        View page = root.getChildAt(0);
        assertTrue(page instanceof StartPageFrameLayout);
        // once ready, the listener is gone: a later splash event leaves the page in place
        EventBus.post(new SplashFinishedEvent());
        assertSame(page, root.getChildAt(0));
    }

    @Test
    public void destroyBeforeReadyUnregisters() {
        ActivityController<MiniActivity> controller = Robolectric.buildActivity(MiniActivity.class).setup();
        RootView root = (RootView) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        // The activity is destroyed while the splash is still showing, so the event posted next
        // should find no listener.
        controller.destroy();
        EventBus.post(new SplashFinishedEvent());
        // The splash is still the first child, which shows the destroyed activity no longer reacts
        // to the event.
        assertTrue(root.getChildAt(0) instanceof SplashView);
    }

    @Test
    public void launcherIntentOpensThisScreen() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The package manager's launch intent for the app's own package must resolve to this
        // activity's class.
        assertEquals(MiniActivity.class.getName(), launch.getComponent().getClassName());
    }

    @Test
    public void baseContextAndResources() {
        MiniActivity activity = Robolectric.buildActivity(MiniActivity.class).setup().get();
        // The activity is attached through MiniContextWrapper, yet it returns the very same
        // Resources object as the application.
        assertTrue(activity.getBaseContext() instanceof MiniContextWrapper);
        assertSame(RuntimeEnvironment.getApplication().getResources(), activity.getResources());
    }
}
