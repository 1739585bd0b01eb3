package unnamed;

import android.app.Application;
import android.os.SystemClock;

/** Records when the named startup phases begin. */
public class StartupTracer {
    public final Application application;
    public String phase;
    public long beginTime;

    public StartupTracer(Application application) {
        this.application = application;
    }

    public void begin(String name) {
        phase = name;
        beginTime = SystemClock.elapsedRealtime();
    }
}
