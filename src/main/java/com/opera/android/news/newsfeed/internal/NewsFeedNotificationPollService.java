/*
 * Decides when news feed notifications may be requested or shown, and carries out those two
 * actions from intents. requestNotifications checks canRequestNotifications and starts this
 * service wakefully with the request action, which posts either a push request or a poll task to
 * the UI thread. The schedule action takes the pending notifications from a
 * PendingNotificationStore and shows at most one. canShowNotification requires the feature to be
 * on, a stale push, more than six hours since the time stored under last_show_time, and a store
 * that is ready and not showing.
 */
package com.opera.android.news.newsfeed.internal;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import com.opera.android.gcm.PushNotificationService;
import com.opera.android.settings.SettingsManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.ActiveFeatureTracker;
import unnamed.AppCore;
import unnamed.NewsBackend;
import unnamed.NewsFeedFeatures;
import unnamed.NewsFeedManager;
import unnamed.NotificationRequest;
import unnamed.PendingNotificationStore;
import unnamed.PollCallback;
import unnamed.PrefsFile;
import unnamed.PushNotification;
import unnamed.PushNotificationParser;
import unnamed.UiThread;
import unnamed.UserSession;
import unnamed.WakeLockHelper;

public class NewsFeedNotificationPollService extends IntentService {
    private static final long SHOW_NOTIFICATIONS_AFTER_LAST_SHOWED_MILLIS =
            TimeUnit.HOURS.toMillis(6);

    private static final SharedPreferences prefs = AppCore.getPreferences(PrefsFile.NEWSFEED);
    public final PendingNotificationStore scheduler;
    private static final String ACTION_REQUEST_NOTIFICATIONS =
            "com.opera.android.newsfeed.notification.REQUEST_NOTIFICATIONS";
    private static final String ACTION_SCHEDULE_NOTIFICATION =
            "com.opera.android.newsfeed.notification.SCHEDULE_NOTIFICATION";

    private NewsFeedManager manager;

    public NewsFeedNotificationPollService() {
        super("NewsFeedPollService");
        // If the process dies before onHandleIntent returns, the intent is delivered again.
        setIntentRedelivery(true);

        this.scheduler = new PendingNotificationStore(this, new PushNotificationParser(this));
        this.manager = NewsFeedManager.getInstance();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            switch (action) {
                case ACTION_REQUEST_NOTIFICATIONS:
                    handleRequestNotifications();
                    break;
                case ACTION_SCHEDULE_NOTIFICATION:
                    handleScheduleNotification();
                    break;
            }
        }
        // Runs for every intent, whatever its action, pairing with the startWakefulService call
        // that started the service.
        WakeLockHelper.completeWakefulIntent(intent);
    }

    private void handleRequestNotifications() {
        // Rechecks the gate used by requestNotifications, and stops when NewsFeedManager has no
        // instance.
        if (!canRequestNotifications() || this.manager == null) {
            return;
        }

        // Push is used during active hours; outside them, or with push off, polling is used if
        // enabled, otherwise nothing is requested.
        if (NewsFeedFeatures.isPushEnabled() && isWithinActiveHours()) {
            UiThread.post(new NewsFeedManager.RequestPushTask(this.manager, new NotificationRequest()));
        } else if (NewsFeedFeatures.isPollEnabled()) {
            UiThread.post(new NewsFeedManager.PollTask(this.manager, new PollCallback(this)));
        }
    }

    private void handleScheduleNotification() {
        List<PushNotification> pendingNotifications = this.scheduler.getPending();
        // Each notification is removed before it is tried, so one that can't be displayed or fails
        // is dropped. Example: pending A, B, C; A can't be displayed and B is shown, so the stored
        // list becomes C alone.
        if (!pendingNotifications.isEmpty()) {
            List<PushNotification> copy = new ArrayList<>(pendingNotifications);
            PushNotificationService pushService = new PushNotificationService(this);
            for (PushNotification notification : copy) {
                pendingNotifications.remove(notification);
                if (PushNotificationService.canDisplay(this, notification)
                        && pushService.handleNotification(this, notification)) {
                    // This time is what canShowNotification measures its six-hour gap from.
                    prefs.edit().putLong("last_show_time", System.currentTimeMillis()).apply();
                    break;
                }
            }
            this.scheduler.setPending(pendingNotifications);
        }
    }

    /**
     * True only when the user is logged in, feeds are on, the news feed backend is active, and
     * either push is on within active hours or polling is on.
     */
    private static boolean isFeatureEnabled() {
        return UserSession.get(AppCore.getContext()).isLoggedIn()
                && SettingsManager.getInstance().isFeedsEnabled()
                && ((NewsFeedFeatures.isPushEnabled() && isWithinActiveHours()) ||
                     NewsFeedFeatures.isPollEnabled()) &&
                ActiveFeatureTracker.current() == NewsBackend.NewsFeed;
    }

    private static final long startMinutes = TimeUnit.HOURS.toMinutes(6);
    private static final long endMinutes = TimeUnit.HOURS.toMinutes(24);

    /**
     * Active hours run from 06:00 up to midnight. Example: 05:59 gives 359 minutes, below 360, so
     * false; 23:59 gives 1439, below 1440, so true.
     */
    private static boolean isWithinActiveHours() {
        Calendar now = Calendar.getInstance();
        long nowMinutes = TimeUnit.HOURS.toMinutes(now.get(Calendar.HOUR_OF_DAY))
                + now.get(Calendar.MINUTE);
        return nowMinutes >= startMinutes && nowMinutes < endMinutes;
    }

    private static boolean canRequestNotifications() {
        PendingNotificationStore scheduler = createScheduler();
        // The staleness window is 4 hours when push is on within active hours, otherwise 24.
        // Requests are also blocked while the store shows a notification, or when polling is on
        // and the store is already ready.
        return isFeatureEnabled()
                && PushNotificationService.isPushStale(
                        TimeUnit.HOURS.toMillis(
                                NewsFeedFeatures.isPushEnabled() && isWithinActiveHours() ? 4
                                        : 24))
                && !scheduler.isShowing()
                && (!NewsFeedFeatures.isPollEnabled() || !scheduler.isReady());
    }

    public static boolean canShowNotification() {
        PendingNotificationStore scheduler = createScheduler();
        if (isFeatureEnabled() && PushNotificationService.isPushStale(DateUtils.DAY_IN_MILLIS)) {
            long now = System.currentTimeMillis();
            // With no stored time, last_mini_upgrade_time is used and saved. If that is below 1,
            // now is used without saving, so the gap check fails and the next call falls back
            // again.
            long lastShowTime = prefs.getLong("last_show_time", -1);
            if (lastShowTime < 0) {
                lastShowTime = SettingsManager.getInstance().getLong("last_mini_upgrade_time");
                if (lastShowTime < 1) {
                    lastShowTime = System.currentTimeMillis();
                } else {
                    prefs.edit().putLong("last_show_time", lastShowTime).apply();
                }
            }
            // Example: last shown at 08:00 and now 13:00 is a five-hour gap, so false; at 14:01 it
            // is true if the store is ready and not showing.
            return now - lastShowTime > SHOW_NOTIFICATIONS_AFTER_LAST_SHOWED_MILLIS && !scheduler.isShowing() && scheduler.isReady();
        }
        return false;
    }

    /**
     * The static checks build a store on the application context because they have no service
     * instance.
     */
    private static PendingNotificationStore createScheduler() {
        Context context = AppCore.getContext();
        return new PendingNotificationStore(context, new PushNotificationParser(context));
    }

    public static void requestNotifications(Context context) {
        if (canRequestNotifications()) {
            WakeLockHelper.startWakefulService(context,
                    new Intent(ACTION_REQUEST_NOTIFICATIONS)
                            .setClass(context, NewsFeedNotificationPollService.class));
        }
    }
}
