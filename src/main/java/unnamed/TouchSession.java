/*
 * Two shared sessions, MAIN and DEBUG, each time one span on the uptime clock, which stops during
 * deep sleep.
 */
package unnamed;

import android.os.SystemClock;

/** Times a touch session: from begin to end. */
public class TouchSession {
    public static final TouchSession MAIN = new TouchSession();
    public static final TouchSession DEBUG = new TouchSession();
    public long beginTime;
    public long lastDuration;

    public void begin() {
        beginTime = SystemClock.uptimeMillis();
    }

    public void end() {
        // Without an earlier begin, beginTime is 0 and the result is the whole uptime.
        lastDuration = SystemClock.uptimeMillis() - beginTime;
    }
}
