/*
 * Bound service that hands every client the binder of one sync adapter shared by all instances of
 * the service. The static lock ensures the adapter is created at most once, even if onCreate runs
 * concurrently.
 */
package com.opera.android.ping;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.SyncAdapter;

public class SyncService extends Service
{
    private static final Object syncAdapterLock = new Object();
    private static SyncAdapter syncAdapter = null;

    public void onCreate()
    {
        synchronized (syncAdapterLock)
        {
            if (syncAdapter == null)
                syncAdapter = new SyncAdapter(getApplicationContext());
        }
    }

    public IBinder onBind(Intent intent)
    {
        return syncAdapter.getSyncAdapterBinder();
    }
}
