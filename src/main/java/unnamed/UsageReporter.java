package unnamed;

/** Counts the app's starts in the general preferences. */
public class UsageReporter {
    public static void start() {
        android.content.SharedPreferences prefs = AppCore.getPreferences(PrefsFile.GENERAL);
        prefs.edit().putInt("app_starts", prefs.getInt("app_starts", 0) + 1).apply();
    }
}
