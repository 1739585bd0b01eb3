/*
 * Reacts to the user unlocking the device and to power being connected by starting news feed
 * notification work. On user present, if no notification can be shown it only requests new ones
 * when online. Otherwise it starts the poll service's schedule action when online, or when offline
 * registers a network listener that does so once the network returns, and then refreshes
 * NewsPushManager. On power connected it requests notifications when online and starts PushInit if
 * it is enabled.
 */
package com.opera.android.news.newsfeed.internal;

import android.content.Context;
import android.content.Intent;

import unnamed.AppCore;
import unnamed.NetworkState;
import unnamed.NetworkStateListener;
import unnamed.NewsPushManager;
import unnamed.PushInit;
import unnamed.WakeLockHelper;

public class NewsFeedSystemReceiver extends WakeLockHelper {
    private static final String TAG = NewsFeedSystemReceiver.class.getSimpleName();

    /**
     * This static flag is shared across receiver instances, so repeated offline unlocks register
     * only one listener until it is cleared.
     */
    static boolean waitingForListener = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null)
            return;

        NetworkState state = AppCore.getNetworkManager().getState();

        switch (action) {
            case Intent.ACTION_USER_PRESENT:
                if (!NewsFeedNotificationPollService.canShowNotification()) {
                    if (state.isOnline()) {
                        NewsFeedNotificationPollService.requestNotifications(context);
                    }
                    // This break also skips the NewsPushManager refresh below.
                    break;
                } else if (state.isOnline()) {
                    if (NewsFeedNotificationPollService.canShowNotification()) {
                        WakeLockHelper.startWakefulService(context,
                                new Intent("com.opera.android.newsfeed.notification.SCHEDULE_NOTIFICATION")
                                        .setClass(context, NewsFeedNotificationPollService.class));
                    }
                } else if (!waitingForListener) {
                    // Offline: show the notification once the network comes back.
                    waitingForListener = true;
                    AppCore.getNetworkManager().addListener(
                            new NetworkStateListener() {
                                @Override
                                public void onNetworkStateChanged(NetworkState state) {
                                    // Offline events leave the listener registered. The first
                                    // online event clears the flag and schedules a notification if
                                    // one is still allowed, and the listener then removes itself.
                                    if (waitingForListener && state.isOnline()) {
                                        waitingForListener = false;
                                        if (NewsFeedNotificationPollService.canShowNotification()) {
                                            // The application context is used because the listener
                                            // runs after onReceive has returned.
                                            Context appContext = AppCore.getContext();
                                            WakeLockHelper.startWakefulService(appContext,
                                                    new Intent("com.opera.android.newsfeed.notification.SCHEDULE_NOTIFICATION")
                                                            .setClass(appContext,
                                                                    NewsFeedNotificationPollService.class));
                                        }
                                    }
                                    if (!waitingForListener) {
                                        AppCore.getNetworkManager().removeListener(this);
                                    }
                                }
                            });
                }
                // Reached only from the online-schedule and offline paths.
                NewsPushManager.getInstance().refresh(context, false);
                break;
            case Intent.ACTION_POWER_CONNECTED:
                if (state.isOnline()) {
                    NewsFeedNotificationPollService.requestNotifications(context);
                }
                if (PushInit.isEnabled()) PushInit.start(context);
                break;
        }
    }
}
