/*
 * Receives app-start and connectivity-change broadcasts and asks the download manager to refresh
 * its network state. The receiver can be switched on or off as a manifest component, and while
 * disabled it receives no broadcasts at all.
 */
package com.opera.android.downloads;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import unnamed.AppCore;
import unnamed.DownloadManager;

public class DownloadBroadcastReceiver extends BroadcastReceiver {
    /**
     * Only these two actions trigger a refresh; a null intent or any other action is ignored.
     */
    private static final Set<String> ACTIONS = new HashSet<>(Arrays.asList("com.opera.android.action.APP_START", "android.net.conn.CONNECTIVITY_CHANGE"));

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && ACTIONS.contains(intent.getAction())) {
            DownloadManager.refreshNetworkState();
        }
    }

    public static void setReceiverEnabled(boolean enabled) {
        int state;
        if (enabled) {
            state = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
        } else {
            state = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        }
        ComponentName componentName = new ComponentName(AppCore.getContext(), DownloadBroadcastReceiver.class);
        // The component state set here persists across restarts; DONT_KILL_APP keeps the running
        // process alive while it changes.
        AppCore.getContext().getPackageManager().setComponentEnabledSetting(componentName, state, PackageManager.DONT_KILL_APP);
    }
}
