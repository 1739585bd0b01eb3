/*
 * Runs a started, unbound service while downloads need it, tracked by a static flag so start and
 * stop requests are sent only on a change of state. Its own callbacks only record that it is
 * running; its notification groups are dismissed through the download notification manager.
 */
package com.opera.android.downloads;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.AppCore;
import unnamed.DownloadGroup;
import unnamed.DownloadNotificationManager;

public class DownloadService extends Service {
    /**
     * Shared by the static control method and onCreate, and covers only this process.
     */
    private static boolean running = false;

    public static void dismissAllGroups() {
        DownloadNotificationManager downloadNotificationManager = AppCore.getDownloadManager().notifications;
        // Dismisses every group, in enum order.
        for (DownloadGroup group : DownloadGroup.values()) {
            downloadNotificationManager.dismissGroup(group);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Also set here, so a service the system recreates is recorded as running.
        running = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system recreates the service after it is killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null means clients cannot bind; the service is controlled only by start and stop.
        return null;
    }

    public static void setServiceRunning(boolean run) {
        // Repeated calls with the same value send nothing; two calls with true start the service
        // once.
        if (run && !running) {
            AppCore.getContext().startService(new Intent(AppCore.getContext(), DownloadService.class));
            running = true;
        } else if (!run && running) {
            AppCore.getContext().stopService(new Intent(AppCore.getContext(), DownloadService.class));
            running = false;
        }
    }
}
