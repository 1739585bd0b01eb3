/*
 * Triggers a Google Analytics tracker dispatch whenever a broadcast reaches this receiver.
 */
package com.opera.mini.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class GoogleAnalyticsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intent action and extras are ignored, so every delivered broadcast dispatches.
        GoogleAnalyticsTracker.dispatch();
    }
}
