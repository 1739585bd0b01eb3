/*
 * Keeps only the latest phase: each begin overwrites the name and the elapsedRealtime timestamp,
 * which also counts deep sleep.
 */
package unnamed;

import android.app.Application;
import android.os.SystemClock;

/** Records when the named startup phases begin. */
public class StartupTracer {
    public String phase;
    public long beginTime;

    /**
     * The application argument is not kept.
     */
    public StartupTracer(Application application) {
    }

    public void begin(String name) {
        phase = name;
        beginTime = SystemClock.elapsedRealtime();
    }
}
