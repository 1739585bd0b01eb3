/*
 * Logs each uncaught exception at error level, then hands it to previousHandler if one is set.
 */
package unnamed;

import android.util.Log;

/** The default uncaught-exception handler: records the crash, then hands it on. */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * When null, the crash is only logged and handled no further here.
     */
    public Thread.UncaughtExceptionHandler previousHandler;

    public static void prepare() {
    }

    public static void report(Throwable throwable) {
        Log.e("CrashHandler", "Reported", throwable);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        report(throwable);
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
