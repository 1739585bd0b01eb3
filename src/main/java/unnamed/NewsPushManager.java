package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;

import com.opera.android.gcm.PushNotificationService;

import java.util.concurrent.TimeUnit;

/**
 * Manages news pushes: an alarm makes PushNotificationService show the pushes that wait, timed so
 * that news pushes come INTERPUSH_DELAY apart. The alarm's time and the last push's time are kept
 * in the push preferences.
 */
public class NewsPushManager {
    /** The least time between two news pushes. */
    public static final long INTERPUSH_DELAY = TimeUnit.HOURS.toMillis(6);
    private static final String KEY_SCHEDULED = "news_push_scheduled_time";
    private static final String KEY_LAST = "news_push_last_time";
    private static NewsPushManager instance;
    /** The context news pushes are handled in: the push service while one runs. */
    public Context context;
    /** Whether a scheduled news push waits for its alarm in this process. */
    public boolean pending;

    public static synchronized NewsPushManager getInstance() {
        if (instance == null) {
            instance = new NewsPushManager();
        }
        return instance;
    }

    public void attach(Context context) {
        this.context = context;
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    private static SharedPreferences prefs() {
        return AppCore.getPreferences(PrefsFile.PUSH_NOTIFICATIONS);
    }

    public boolean isEnabled() {
        return SettingsProvider.getSettingsManager().isNewsNotificationsEnabled();
    }

    /** When the alarm goes off, or Long.MIN_VALUE without one. */
    public long getScheduledTime() {
        return prefs().getLong(KEY_SCHEDULED, Long.MIN_VALUE);
    }

    /** How long ago the last news push was: the span since the time that setLastTime stored. */
    public long getTimeSinceLastPush() {
        return now() - prefs().getLong(KEY_LAST, 0);
    }

    /** Stores the time of the last news push. */
    public void setLastTime(long time) {
        prefs().edit().putLong(KEY_LAST, time).apply();
    }

    /** The pushes that wait to be shown; their first news push is the payload. */
    public static PendingNotificationStore getPendingStore(Context context) {
        return new PendingNotificationStore(context, new PushNotificationParser(context));
    }

    /** Shows the waiting pushes, the payload among them, after the delay. */
    public void schedulePush(Context context, long delay, PushNotification payload) {
        pending = true;
        setAlarm(context, now() + delay);
    }

    /**
     * Sets the alarm again: for its scheduled time while that is ahead, else for when
     * INTERPUSH_DELAY has passed since the last push, or now if it has.
     */
    public void scheduleAlarm(Context context) {
        long time = getScheduledTime();
        if (time < now()) {
            time = now() + Math.max(0, INTERPUSH_DELAY - getTimeSinceLastPush());
        }
        setAlarm(context, time);
    }

    private void setAlarm(Context context, long time) {
        prefs().edit().putLong(KEY_SCHEDULED, time).apply();
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                .set(AlarmManager.RTC, time, alarmIntent(context));
    }

    public void cancelAlarm(Context context) {
        PendingIntent alarm = alarmIntent(context);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarm);
        alarm.cancel();
        prefs().edit().remove(KEY_SCHEDULED).apply();
    }

    private static PendingIntent alarmIntent(Context context) {
        return PendingIntent.getService(context, 0, PushNotificationService.showPendingIntent(context),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Brings the alarm in line with the setting: none while news pushes are off; while they are
     * on, a scheduled alarm is set again (the system drops alarms on a restart), or, when forced,
     * one is set anyway.
     */
    public void refresh(Context context, boolean force) {
        if (!isEnabled()) {
            cancelAlarm(context);
        } else if (force || getScheduledTime() != Long.MIN_VALUE) {
            scheduleAlarm(context);
        }
    }

    public void handleAppStart(Context context, boolean force) {
        refresh(context, force);
    }
}
