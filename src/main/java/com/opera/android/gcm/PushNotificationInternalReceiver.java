package com.opera.android.gcm;

import android.content.Context;
import android.content.Intent;

import unnamed.WakeLockHelper;

/** Hands the refresh and remove intents of shown pushes to PushNotificationService, wakefully. */
public class PushNotificationInternalReceiver extends WakeLockHelper {
    @Override
    public void onReceive(Context context, Intent intent) {
        startWakefulService(context, new Intent(intent).setClass(context, PushNotificationService.class));
    }
}
