package unnamed;

/** Reports an error that the app survives. */
public class ErrorReporter {
    public static void report(Throwable throwable) {
        CrashHandler.report(throwable);
    }
}
