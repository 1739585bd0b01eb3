package com.appboy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Stand-in for the Appboy SDK's push receiver (the SDK is not served). It does the part the app
 * relies on: it announces a received push to the app as "<package>.intent.APPBOY_PUSH_RECEIVED",
 * with the push's extras, its JSON "extra" given as a Bundle of strings.
 */
public class AppboyGcmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent received = new Intent(context.getPackageName() + ".intent.APPBOY_PUSH_RECEIVED")
                .setPackage(context.getPackageName());
        if (intent.getExtras() != null) received.putExtras(intent.getExtras());
        String extra = intent.getStringExtra("extra");
        if (extra != null) {
            Bundle bundle = new Bundle();
            try {
                JSONObject json = new JSONObject(extra);
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    bundle.putString(key, json.getString(key));
                }
            } catch (JSONException e) {
                bundle = null;
            }
            received.putExtra("extra", bundle);
        }
        context.sendBroadcast(received);
    }
}
