package com.appboy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Appboy SDK's push receiver (the SDK is not served). It does the part the app
 * relies on: it announces a received push to the app as "<package>.intent.APPBOY_PUSH_RECEIVED",
 * with the push's extras.
 */
public class AppboyGcmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent received = new Intent(context.getPackageName() + ".intent.APPBOY_PUSH_RECEIVED")
                .setPackage(context.getPackageName());
        if (intent.getExtras() != null) received.putExtras(intent.getExtras());
        context.sendBroadcast(received);
    }
}
