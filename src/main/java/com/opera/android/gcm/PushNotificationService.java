/*
 * Turns push payloads into notifications on the intent-service worker thread and decides whether
 * each is shown now, queued until the device is unlocked, or suppressed, reporting stats through
 * EventBus at each stage. Static factories build the action intents: new-push, show-pending and
 * bump intents target this service, while refresh and remove intents target
 * PushNotificationInternalReceiver. init must run, through onCreate or the Context constructor,
 * before any intent can be handled. Pushes that need an unlocked screen wait in
 * PendingNotificationStore until a show-pending intent replays them. Shown pushes are recorded in
 * ActiveNotificationTracker when it is supported, so dismissals and bumps can find them later.
 */
package com.opera.android.gcm;

import android.app.IntentService;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import com.opera.android.settings.SettingsManager;

import java.util.Collections;
import java.util.List;

import unnamed.ActiveNotificationTracker;
import unnamed.AppCore;
import unnamed.DisplayCondition;
import unnamed.DropReason;
import unnamed.EventBus;
import unnamed.IntentUtils;
import unnamed.PrefsFile;
import unnamed.NotifyChannel;
import unnamed.NotifySurface;
import unnamed.PayloadStatus;
import unnamed.PendingNotificationStore;
import unnamed.PushErrorLog;
import unnamed.PushNotification;
import unnamed.PushNotificationParser;
import unnamed.PushOrigin;
import unnamed.WakeLockHelper;
import unnamed.PushInit;
import unnamed.NewsPushManager;
import unnamed.ErrorReporter;
import unnamed.NotificationStatEvent;
import unnamed.NotificationSourceCodes;
import unnamed.NotificationStatBuilder;
import unnamed.NewsBackend;

public class PushNotificationService extends IntentService {
    public static final String EXTRA_ORIGIN = "origin";
    public static final String EXTRA_BACKEND = "news_backend";

    private static final String ACTION_NEW_PUSH = "com.opera.android.gcm.NEW_PUSH_NOTIFICATION";
    private static final String ACTION_REFRESH_PUSH = "com.opera.android.gcm.REFRESH_PUSH_NOTIFICATION";
    private static final String ACTION_REMOVE_PUSH = "com.opera.android.gcm.REMOVE_NOTIFICATION";
    private static final String ACTION_BUMP_ACTIVE = "com.opera.android.gcm.BUMP_ACTIVE_NOTIFICATIONS";
    private static final String ACTION_SHOW_PENDING = "com.opera.android.gcm.SHOW_PENDING_NOTIFICATIONS";

    /**
     * This is shared by all instances and by the static isPushStale; in this class it stores only
     * the last push-received time.
     */
    private static final SharedPreferences preferences =
            AppCore.getPreferences(PrefsFile.PUSH_NOTIFICATIONS);

    private PushNotificationParser notificationParser;
    private PendingNotificationStore pendingStore;
    /**
     * This is null when ActiveNotificationTracker is unsupported, and then delete intents, removal
     * and bumping are all skipped.
     */
    private ActiveNotificationTracker activeNotifications;

    public PushNotificationService() {
        super("PushNotificationService");
        // With redelivery, if the process dies before onHandleIntent returns, the system restarts
        // the service with the same intent, so the push is not lost before completeWakeful.
        setIntentRedelivery(true);
    }

    public PushNotificationService(Context context) {
        super("PushNotificationService");
        setIntentRedelivery(true);
        // Unlike the no-argument constructor, this calls init at once, so handleNotification works
        // without onCreate having run.
        init(context);
    }

    private void init(Context context) {
        notificationParser = new PushNotificationParser(context);
        // The store takes the parser, so the parser must be built first.
        pendingStore = new PendingNotificationStore(context, notificationParser);
        if (ActiveNotificationTracker.isSupported()) {
            activeNotifications = new ActiveNotificationTracker(pendingStore);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The fields are still null after the no-argument constructor, and onHandleIntent refuses
        // to work while they are null.
        init(this);

        NewsPushManager.getInstance().attach(this);
        PushInit.init();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (notificationParser == null || pendingStore == null) {
            // Each normal exit from this method calls completeWakeful, to pair with the
            // startWakeful that launched the intent.
            WakeLockHelper.completeWakeful(intent);
            return;
        }

        String action = IntentUtils.getAction(intent);
        if (action == null) {
            WakeLockHelper.completeWakeful(intent);
            return;
        }

        Bundle data = intent.getExtras();

        switch (action) {
            case ACTION_NEW_PUSH: {
                try {
                    PushNotification push = notificationParser.parse(this, data, true);
                    handleNotification(this, push);
                } catch (IllegalArgumentException e) {
                    String message = e.toString();
                    String detail = ACTION_NEW_PUSH + ';' + data.toString();
                    PushErrorLog.log("Push data invalid: " + message, detail);
                    // A payload flagged report_stats=false is logged but not counted; when the
                    // flag is absent it defaults to true.
                    if (!data.getBoolean("report_stats", true)) break;

                    PushOrigin from = PushOrigin.fromId(data.getInt(EXTRA_ORIGIN, -1));
                    NewsBackend backend = NewsBackend.fromId(data.getInt(EXTRA_BACKEND, -1));
                    NotifySurface surface;
                    // A NEWSFEED origin wins over the backend; otherwise a known backend wins over
                    // the origin. For example, a FIREBASE origin with a Discover backend is
                    // reported as DISCOVER.
                    if (from == null && backend == null) {
                        surface = NotifySurface.OTHER;
                    } else if (from == PushOrigin.NEWSFEED) {
                        surface = NotifySurface.NEWSFEED;
                    } else if (backend != null) {
                        if (backend == NewsBackend.Discover) {
                            surface = NotifySurface.DISCOVER;
                        } else {
                            surface = NotifySurface.NEWS;
                        }
                    } else if (from == PushOrigin.APPBOY) {
                        surface = NotifySurface.APPBOY;
                    } else if (from == PushOrigin.FIREBASE) {
                        surface = NotifySurface.FIREBASE;
                    } else {
                        surface = NotifySurface.OTHER;
                    }

                    // An invalid payload is counted twice, first as received and then as discarded
                    // with INVALID_DATA.
                    EventBus.report(new NotificationStatBuilder(NotifyChannel.RECEIVED, surface)
                            .withPayloadStatus(PayloadStatus.INVALID).event);
                    EventBus.report(new NotificationStatBuilder(
                            NotifyChannel.DISCARDED, surface).withPayloadStatus(PayloadStatus.INVALID)
                            .withDropReason(DropReason.INVALID_DATA).event);
                }
                break;
            }

            case ACTION_REFRESH_PUSH: {
                PushNotification pushData;
                try {
                    pushData = notificationParser.parse(this, data, true);
                } catch (IllegalArgumentException e) {
                    // A refresh whose payload fails to parse is dropped without the error log or
                    // stats that the new-push path records.
                    break;
                }
                // With update=true, displayNotification skips its SHOWN stats, and REFRESHED is
                // reported here instead. A refresh never checks canDisplay and never enters the
                // pending queue.
                boolean displayed = displayNotification(this, pushData, true);
                if (displayed && pushData.reportStats) {
                    EventBus.report(new NotificationStatEvent(
                            NotificationSourceCodes.REFRESHED,
                            pushData.getStatsOrigin(), pushData.getStatsType(), true));
                    EventBus.report(new NotificationStatBuilder(
                            NotifyChannel.REFRESHED, pushData).withDisplayable(true).event);
                }
                break;
            }

            case ACTION_REMOVE_PUSH: {
                if (activeNotifications != null) {
                    // getInt returns 0 when the id extra is absent.
                    int id = data.getInt("id");
                    activeNotifications.remove(id);
                }
                break;
            }

            case ACTION_BUMP_ACTIVE: {
                bumpActiveNotifications();
                break;
            }

            case ACTION_SHOW_PENDING: {
                showPendingNotifications();
                break;
            }
        }

        WakeLockHelper.completeWakeful(intent);
    }

    /**
     * Reports RECEIVED together with whether the push can be displayed now, records the receive
     * time that isPushStale reads, and then shows or queues the push. Silent pushes stop after the
     * time is recorded. The result is false for silent pushes, for queued or suppressed ones, and
     * when init has not run.
     */
    public final boolean handleNotification(Context context, final PushNotification pushData) {
        boolean displayed = false;
        if (notificationParser != null && pendingStore != null) {
            if (pushData.reportStats) {
                EventBus.report(new NotificationStatEvent(
                        NotificationSourceCodes.RECEIVED,
                        pushData.getStatsOrigin(), pushData.getStatsType(), canDisplay(context, pushData)));
                EventBus.report(new NotificationStatBuilder(
                        NotifyChannel.RECEIVED, pushData).withDisplayable(canDisplay(context, pushData)).event);
            }

            // The time is recorded for every push, whether it is silent or not and whatever its
            // reportStats value.
            preferences.edit().putLong("NOTIFICATION_PUSH_RECEIVED_TIME", System.currentTimeMillis()).apply();

            if (pushData.isSilent()) {
                return false;
            }

            displayed = processNotification(context, pushData, false);
        }

        return displayed;
    }

    private void showPendingNotifications() {
        List<PushNotification> pushes = pendingStore.getPending();
        if (!pushes.isEmpty()) {
            // The queue is cleared before the replay because processNotification re-queues any
            // push that still cannot be displayed, such as one needing UNLOCKED while the keyguard
            // is up. Such a push ends up pending again once, not twice.
            pendingStore.setPending(Collections.<PushNotification>emptyList());

            for (PushNotification push : pushes) {
                processNotification(this, push, false);
            }
        }
    }

    /**
     * Redisplays every tracked notification with update=true, so SHOWN is not reported again;
     * pushes that cannot be displayed now are queued. wakeUpNotifications uses this path below API
     * 23, where NotificationManager.getActiveNotifications does not exist.
     */
    private void bumpActiveNotifications() {
        if (activeNotifications != null) {
            for (PushNotification push : activeNotifications.storage.getAll()) {
                processNotification(this, push, true);
            }
        }
    }

    /**
     * Display is blocked in one case only: the keyguard is in restricted input mode and the push
     * requires DisplayCondition.UNLOCKED.
     */
    public static boolean canDisplay(Context context, PushNotification push) {
        // can't display
        if (((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode() &&
                push.displayCondition == DisplayCondition.UNLOCKED) {
            return false;
        }

        // can display
        return true;
    }

    private boolean processNotification(Context context, PushNotification push, boolean update) {
        if (!canDisplay(context, push)) {
            List<PushNotification> pushes = pendingStore.getPending();
            // Removing and then adding moves a push that is already queued to the end instead of
            // duplicating it; List.remove matches by equals. The edited list is then saved with
            // setPending.
            pushes.remove(push);
            pushes.add(push);
            pendingStore.setPending(pushes);
            return false;
        }

        return displayNotification(context, push, update);
    }

    private boolean displayNotification(Context context, PushNotification push, boolean update) {
        boolean displayed = false;

        // A push is shown if canShow allows it or if it does not report stats. The else branch
        // therefore runs only when reportStats is true, and each suppressed push is counted there.
        if (push.canShow() || !push.reportStats) {
            if (activeNotifications != null) {
                Bundle extras = new Bundle();
                extras.putInt("id", push.id);
                Intent i = buildReceiverIntent(context, ACTION_REMOVE_PUSH, extras);
                // The delete intent lets the tracker drop the entry when the user dismisses the
                // notification. A fresh request code keeps each PendingIntent separate, because
                // intents that differ only in extras and share a request code would resolve to the
                // same PendingIntent.
                push.deleteIntent = PendingIntent.getBroadcast(context, IntentUtils.nextRequestCode(), i, PendingIntent.FLAG_IMMUTABLE);
            }

            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Bumps and refreshes pass update=true, so only a first display is counted as SHOWN.
            // Its displayable flag is true only for DisplayCondition.ANY.
            if (!update && push.reportStats) {
                EventBus.report(new NotificationStatEvent(
                        NotificationSourceCodes.SHOWN, push.getStatsOrigin(), push.getStatsType(),
                        push.displayCondition == DisplayCondition.ANY));
                EventBus.report(new NotificationStatBuilder(
                        NotifyChannel.SHOWN, push).withDisplayable(push.displayCondition == DisplayCondition.ANY).event);
            }
            Notification n = push.createNotificationBuilder().build();
            try {
                // A failure from the notification manager is reported rather than thrown, and the
                // push is still tracked and returned as displayed.
                nm.notify(push.getTag(), push.id, n);
            } catch (RuntimeException e) {
                ErrorReporter.report("NEWS", e);
            }

            if (activeNotifications != null) {
                activeNotifications.storage.putAll(Collections.singletonList(push));
            }
            displayed = true;
        } else if (push.reportStats) {
            EventBus.report(new NotificationStatBuilder(
                    NotifyChannel.DISCARDED, push).withDropReason(DropReason.SUPPRESSED)
                    .withDisplayable(canDisplay(context, push)).event);
        }

        return displayed;
    }

    private static Intent buildIntent(Context context, String action, Class<?> cls, Bundle data) {
        Intent i = new Intent(action).setClass(context, cls);
        // Extras are attached only when the bundle is non-null and non-empty, so null and empty
        // bundles both give an intent without extras.
        if (data != null && !data.isEmpty()) i.putExtras(data);
        return i;
    }

    private static Intent buildServiceIntent(Context context, String action, Bundle data) {
        return buildIntent(context, action, PushNotificationService.class, data);
    }

    private static Intent buildReceiverIntent(Context context, String action, Bundle data) {
        return buildIntent(context, action, PushNotificationInternalReceiver.class, data);
    }

    public static Intent newPushIntent(Context context, Bundle data) {
        // Intents built this way are started with startWakeful, as GcmBroadcastReceiver does,
        // because onHandleIntent ends by calling completeWakeful.
        return buildServiceIntent(context, ACTION_NEW_PUSH, data);
    }

    public static Intent refreshPushIntent(Context context, Bundle data) {
        return buildReceiverIntent(context, ACTION_REFRESH_PUSH, data);
    }

    public static Intent showPendingIntent(Context context) {
        return buildServiceIntent(context, ACTION_SHOW_PENDING, null);
    }

    public static void wakeUpNotifications(Context context) {
        // From API 23 on, each active notification tagged "news" that has FLAG_ONLY_ALERT_ONCE is
        // re-posted with a current timestamp; the flag stops the re-post from alerting again.
        // Older releases send the bump action to this service instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            StatusBarNotification[] notifications = null;
            try {
                // A NullPointerException here is treated as if there were no active notifications.
                notifications = nm.getActiveNotifications();
            } catch (NullPointerException ignored) {
            }
            for (int i = 0; notifications != null && i < notifications.length; i++) {
                StatusBarNotification sbn = notifications[i];
                Notification n = sbn.getNotification();
                String tag = sbn.getTag();
                if ("news".equals(tag) &&
                        (n.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0) {
                    n.when = System.currentTimeMillis();
                    try {
                        nm.notify(tag, sbn.getId(), n);
                    } catch (RuntimeException e) {
                        ErrorReporter.report("NEWS_WAKE", e);
                    }
                }
            }
        } else {
            Intent i = buildServiceIntent(context, ACTION_BUMP_ACTIVE, null);
            WakeLockHelper.startWakeful(context, i);
        }
    }

    /**
     * Reports whether more than ageMsec has passed since the last recorded push. With no record,
     * it falls back to last_mini_upgrade_time and saves that value. If that is also unset (below
     * 1), now is used without saving, so the result is false for any non-negative age. Example: a
     * push at 1,000 ms with now at 5,000 and ageMsec 3,000 gives 4,000 > 3,000, so the push is
     * stale.
     */
    public static boolean isPushStale(long ageMsec) {
        long now = System.currentTimeMillis();
        long pushTime = preferences.getLong("NOTIFICATION_PUSH_RECEIVED_TIME", -1);

        if (pushTime < 0) {
            pushTime = SettingsManager.getInstance().getLong("last_mini_upgrade_time");
            if (pushTime < 1) {
                pushTime = System.currentTimeMillis();
            } else {
                preferences.edit().putLong("NOTIFICATION_PUSH_RECEIVED_TIME", pushTime).apply();
            }
        }

        return now - pushTime > ageMsec;
    }
}
