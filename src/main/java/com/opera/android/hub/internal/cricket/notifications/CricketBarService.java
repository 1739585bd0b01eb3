package com.opera.android.hub.internal.cricket.notifications;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The cricket bar's service. CricketBarReceiver starts it at app start while the cricket bar
 * feature is on; nothing binds to it.
 */
public class CricketBarService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
