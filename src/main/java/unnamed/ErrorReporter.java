/*
 * Three ways to report: a throwable alone goes to CrashHandler, while a message with its detail,
 * or a tagged throwable, is only written to the error log.
 */
package unnamed;

import android.util.Log;

/** Reports an error that the app survives. */
public class ErrorReporter {
    public static void report(Throwable throwable) {
        CrashHandler.report(throwable);
    }

    public static void report(String message, String detail) {
        Log.e("ErrorReporter", message + ": " + detail);
    }

    public static void report(String tag, Throwable throwable) {
        Log.e(tag, "Reported", throwable);
    }
}
