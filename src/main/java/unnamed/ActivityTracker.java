/*
 * Records the most recently resumed activity in a static weak reference, once install registers a
 * tracker on the application. The weak reference lets a finished activity be collected, after
 * which it reads null.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/** Keeps the activity that was resumed last. */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Starts empty; only onActivityResumed replaces it, and nothing clears it on pause or destroy.
     */
    private static WeakReference<Activity> current = new WeakReference<>(null);

    public static void install(Application application) {
        // Each call registers one more tracker instance.
        application.registerActivityLifecycleCallbacks(new ActivityTracker());
    }

    @Override public void onActivityResumed(Activity activity) { current = new WeakReference<>(activity); }
    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
    @Override public void onActivityStarted(Activity activity) { }
    @Override public void onActivityPaused(Activity activity) { }
    @Override public void onActivityStopped(Activity activity) { }
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
    @Override public void onActivityDestroyed(Activity activity) { }
}
