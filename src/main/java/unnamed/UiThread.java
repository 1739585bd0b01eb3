/*
 * Tells the main thread apart by comparing the current looper with the main looper. It posts work
 * to the main thread through one Handler on the main looper, created on first use.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

/** The main (UI) thread: checks and posting. */
public class UiThread {
    private static Handler handler;

    public static boolean isUiThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void assertOnUiThread() {
        if (!isUiThread()) {
            throw new IllegalStateException("Must be called on the UI thread");
        }
    }

    /**
     * The same check as assertOnUiThread.
     */
    public static void check() { assertOnUiThread(); }

    /**
     * synchronized so callers on several threads share one Handler; it is bound to the main looper
     * whichever thread creates it.
     */
    private static synchronized Handler handler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    public static void post(Runnable runnable) {
        handler().post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delay) {
        handler().postDelayed(runnable, delay);
    }

    /**
     * Removes only pending posts of this exact Runnable instance; one that is already running is
     * not stopped.
     */
    public static void cancel(Runnable runnable) {
        handler().removeCallbacks(runnable);
    }
}
