package unnamed;

import android.os.SystemClock;
import android.view.View;

/** A click listener that lets through one click of a quick double click. */
public abstract class SafeClickListener implements View.OnClickListener {
    private static final long MIN_INTERVAL_MS = 500;
    private long lastClick = -MIN_INTERVAL_MS;

    public abstract void onSafeClick(View view);

    @Override
    public final void onClick(View view) {
        long now = SystemClock.uptimeMillis();
        if (now - lastClick >= MIN_INTERVAL_MS) {
            lastClick = now;
            onSafeClick(view);
        }
    }
}
