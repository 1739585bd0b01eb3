/*
 * Sets a one-shot alarm that starts MigrationTaskService fifteen minutes after the call, measured
 * on the elapsed-time clock.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.opera.android.browser.webview.webviewarchive.MigrationTaskService;

/** Schedules the next run of the saved-page migration. */
public class MigrationScheduler {
    public static void schedule() {
        Context context = AppCore.getContext();
        // Request code 0 with the same intent yields the same PendingIntent each time.
        // AlarmManager.set then replaces the pending alarm, so repeated calls push the run back
        // rather than stacking runs.
        PendingIntent run = PendingIntent.getService(context, 0, new Intent(context, MigrationTaskService.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_FIFTEEN_MINUTES, run);
    }
}
