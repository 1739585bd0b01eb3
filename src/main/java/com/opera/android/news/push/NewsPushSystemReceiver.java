package com.opera.android.news.push;

import android.content.Context;
import android.content.Intent;

import unnamed.NewsPushManager;
import unnamed.PushNotification;
import unnamed.WakeLockHelper;

/**
 * Reacts to device unlock and app start to schedule news push notifications.
 */
public class NewsPushSystemReceiver extends WakeLockHelper {
    /**
     * Only ACTION_USER_PRESENT and the app-start action are handled. A null or any other action
     * does nothing.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if(action != null) {
            switch (action) {
                case Intent.ACTION_USER_PRESENT:
                    NewsPushManager manager = NewsPushManager.getInstance();

                    if (!manager.isEnabled()) {
                        break;
                    }

                    // Long.MIN_VALUE marks that no alarm is scheduled.
                    long scheduled = manager.getScheduledTime();
                    long now = NewsPushManager.now();
                    long timeSinceLastPush = manager.getTimeSinceLastPush();

                    // no alarm is scheduled yet
                    if (scheduled == Long.MIN_VALUE) {
                        // What remains of INTERPUSH_DELAY after subtracting timeSinceLastPush.
                        // Zero or less goes straight to rescheduling.
                        long delay = NewsPushManager.INTERPUSH_DELAY - timeSinceLastPush;

                        if (delay <= 0) {
                            // delay already elapsed: cancel and schedule again
                            manager.cancelAlarm(context);
                            manager.scheduleAlarm(context);
                            break;
                        }

                        // This is set before the push is scheduled, using the time read above.
                        manager.setLastTime(now - timeSinceLastPush);

                        // continue with notification delay
                        PushNotification payload = NewsPushManager.getPendingStore(context).getPayload();
                        if (payload != null) {
                            manager.schedulePush(context, delay, payload);
                        }
                        else {
                            // nothing to push
                            manager.pending = false;
                        }
                    } else {
                        // scheduled time not yet arrived
                        if (now < scheduled) {
                            // Before the scheduled time the alarm is always set again; past it,
                            // only when no push is pending.
                            manager.scheduleAlarm(context);
                        } else {
                            // if not pending, schedule
                            if (!manager.pending) {
                                manager.scheduleAlarm(context);
                            }
                        }
                    }
                    break;

                case "com.opera.android.action.APP_START":
                    NewsPushManager.getInstance().handleAppStart(context, false);
                    break;
            }
        }
    }
}
