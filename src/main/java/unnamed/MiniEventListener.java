package unnamed;

import com.opera.android.MiniActivity;

/** Waits, while startup is not ready, for the splash screen to finish, then shows the main content. */
public class MiniEventListener {
    private final MiniActivity activity;

    public MiniEventListener(MiniActivity activity) {
        this.activity = activity;
    }

    @Subscribe
    public void onSplashFinished(SplashFinishedEvent event) {
        activity.startup.onSplashFinished();
        if (activity.startup.isReady()) {
            EventBus.unregister(this);
            activity.showContent();
        }
    }
}
