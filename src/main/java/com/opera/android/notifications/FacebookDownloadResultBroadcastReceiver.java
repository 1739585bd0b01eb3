package com.opera.android.notifications;

import android.content.Context;
import android.content.Intent;

import unnamed.WakeLockHelper;

/** Hands a push, now with its picture's path, back to NotificationGcmIntentService, wakefully. */
public class FacebookDownloadResultBroadcastReceiver extends WakeLockHelper {
    @Override
    public void onReceive(Context context, Intent intent) {
        startWakefulService(context, new Intent(intent).setClass(context, NotificationGcmIntentService.class));
    }
}
