/*
 * Shows the notification bar when the app-start broadcast arrives and the bar manager reports
 * itself active; any other action or a null intent is ignored.
 */
package com.opera.android.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.FbBarManager;

public class FbBarReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && "com.opera.android.action.APP_START".equals(intent.getAction())) {
            if (FbBarManager.isActive()) {
                FbBarManager.show();
            }
        }
    }
}
