/*
 * Tracks how many activities are started and whether the device is idle, in one immutable State
 * that is replaced under lock. StateTracker adds one per activity start and subtracts one per stop
 * once its start() registers it; onDeviceStateChanged and Scheduler's run fold in a fresh device
 * reading. Each update goes through State.merge, which adds the counts and takes the newer idle
 * flag.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/** Whether the app is in the foreground and the device idle, kept up to date. */
public class AppLifecycle implements DeviceStateMonitor.Listener {
    /** One reading of the app's state. */
    public static final class State {
        public final int startedActivities;
        public final boolean deviceIdle;

        public State(int startedActivities, boolean deviceIdle) {
            this.startedActivities = startedActivities;
            this.deviceIdle = deviceIdle;
        }

        /** The newer reading's device state, with the activities counted so far. */
        public State merge(State newer) {
            // Example: (2, false) merged with (1, true) gives (3, true); a stop then merges (-1,
            // true) and brings the count back to 2.
            return new State(startedActivities + newer.startedActivities, newer.deviceIdle);
        }
    }

    /** Counts the started activities. */
    public final class StateTracker implements Application.ActivityLifecycleCallbacks {
        public void start() {
            application.registerActivityLifecycleCallbacks(this);
        }

        private void add(int started) {
            synchronized (lock) {
                // Passes the current idle flag, so only the count changes.
                state = state.merge(new State(started, state.deviceIdle));
            }
        }

        @Override public void onActivityStarted(Activity activity) { add(1); }
        @Override public void onActivityStopped(Activity activity) { add(-1); }
        @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
        @Override public void onActivityResumed(Activity activity) { }
        @Override public void onActivityPaused(Activity activity) { }
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
        @Override public void onActivityDestroyed(Activity activity) { }
    }

    /** Re-reads the state on the UI thread once startup has posted its work. */
    public final class Scheduler implements Runnable {
        public void start() {
            // Posts itself with UiThread.post; run then refreshes the idle flag.
            UiThread.post(this);
        }

        @Override
        public void run() {
            synchronized (lock) {
                state = state.merge(readState());
            }
        }
    }

    /** The services this lifecycle reads from. */
    public static final class Components {
        public DeviceStateMonitor getDeviceStateMonitor() {
            return AppCore.getDeviceStateMonitor();
        }
    }

    /**
     * Guards every replacement of state.
     */
    public final Object lock = new Object();
    public State state = new State(0, false);
    public final StateTracker stateTracker = new StateTracker();
    public final Scheduler scheduler = new Scheduler();
    public final Components components = new Components();
    /**
     * Needed by StateTracker.start to register the lifecycle callbacks.
     */
    private final Application application;

    public AppLifecycle(Application application) {
        this.application = application;
    }

    public State readState() {
        // Carries zero activities, so merging it updates only the idle flag.
        return new State(0, AppCore.getDeviceStateMonitor().idle);
    }

    @Override
    public void onDeviceStateChanged(DeviceStateMonitor monitor) {
        synchronized (lock) {
            state = state.merge(readState());
        }
    }
}
