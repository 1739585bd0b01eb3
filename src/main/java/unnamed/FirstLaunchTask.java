package unnamed;

/** Runs after the start: on the first launch it stores the install time. */
public class FirstLaunchTask implements Runnable {
    private final boolean firstLaunch;

    public FirstLaunchTask(boolean firstLaunch) {
        this.firstLaunch = firstLaunch;
    }

    @Override
    public void run() {
        if (firstLaunch) {
            AppCore.getPreferences(PrefsFile.GENERAL).edit().putLong("first_launch_time", System.currentTimeMillis()).apply();
        }
    }
}
