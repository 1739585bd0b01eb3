/*
 * Handles the install referrer broadcast: stores the referrer extra in settings when present,
 * forwards the intent to a tracker and then records an analytics event.
 */
package com.opera.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.opera.android.settings.SettingsManager;

import unnamed.Analytics;
import unnamed.ReferrerTracker;
import unnamed.SettingsProvider;

public class InstallReferrerReceiver extends BroadcastReceiver {
    /**
     * Static guard set around the tracker call; a broadcast that reaches onReceive while it is set
     * is ignored entirely, including the settings write.
     */
    private static boolean inReceive;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!inReceive) {
            String referrer = intent.getStringExtra("referrer");
            SettingsManager settings = SettingsProvider.getSettingsManager();

            if (referrer != null) {
                settings.setString("install_referrer", referrer);
            }

            try {
                inReceive = true;
                new ReferrerTracker().onReceive(context, intent);
            } finally {
                inReceive = false;
            }

            Analytics.track(32);
        }
    }
}
