/*
 * Bound service that creates an authenticator when the service starts and returns that
 * authenticator's binder to each client that binds.
 */
package com.opera.android.ping;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.SyncAuthenticator;

public class SyncAuthenticatorService extends Service
{
    private SyncAuthenticator authenticator;

    public void onCreate()
    {
        this.authenticator = new SyncAuthenticator(this);
    }

    public IBinder onBind(Intent intent)
    {
        return this.authenticator.getIBinder();
    }
}
