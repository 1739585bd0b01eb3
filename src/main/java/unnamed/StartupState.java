package unnamed;

/** Whether the app's start is done: the app has started and the splash screen has been shown. */
public class StartupState {
    private boolean splashFinished;

    public boolean isReady() {
        return AppUtils.initialized && splashFinished;
    }

    public void onSplashFinished() {
        splashFinished = true;
    }
}
