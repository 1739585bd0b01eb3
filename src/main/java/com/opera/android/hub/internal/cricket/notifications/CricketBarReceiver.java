/*
 * Starts CricketBarService when the app-start broadcast arrives and the cricket bar feature is
 * enabled; a null intent or any other action does nothing.
 */
package com.opera.android.hub.internal.cricket.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.HubComponent;

public class CricketBarReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && "com.opera.android.action.APP_START".equals(intent.getAction())) {
            // The flag is read on every broadcast, so switching it off stops later starts.
            if (HubComponent.get(context).getFeatures().getCricketBar().isEnabled()) {
                Intent service = new Intent(context, CricketBarService.class);
                context.startService(service);
            }
        }
    }
}
