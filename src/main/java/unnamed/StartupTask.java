package unnamed;

import android.content.Context;

/** Background part of the start: warms up what the UI will read. */
public class StartupTask implements Runnable {
    @Override
    public void run() {
        AppCore.getContext().getCacheDir();
        AppCore.getContext().getDir("libs", Context.MODE_PRIVATE);
    }
}
