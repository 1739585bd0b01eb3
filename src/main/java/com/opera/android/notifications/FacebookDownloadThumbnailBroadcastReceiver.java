package com.opera.android.notifications;

import android.content.Context;
import android.content.Intent;

import unnamed.WakeLockHelper;

/** Starts FacebookThumbnailDownloader on a push whose picture is to be fetched, wakefully. */
public class FacebookDownloadThumbnailBroadcastReceiver extends WakeLockHelper {
    @Override
    public void onReceive(Context context, Intent intent) {
        startWakefulService(context, new Intent(intent).setClass(context, FacebookThumbnailDownloader.class));
    }
}
