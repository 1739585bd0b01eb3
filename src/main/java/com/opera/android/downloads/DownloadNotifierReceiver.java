/*
 * Handles the intents sent from download notifications. When an intent's NotificationAction and
 * its reason extra both parse, it first posts a NotificationActionEvent, then runs the
 * download-anyway handling for the Wi-Fi or unsafe channel, or reopens the browser UI for the show
 * actions. The same intent then goes on to the deleted, open, pause and resume checks, which find
 * the download from the intent's data URI and act on it. The static helpers are public entry
 * points for opening a download or building a data source from an intent.
 */
package com.opera.android.downloads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.opera.android.MiniActivity;

import unnamed.AppCore;
import unnamed.AppUtils;
import unnamed.DownloadDataSource;
import unnamed.DownloadGroup;
import unnamed.DownloadItem;
import unnamed.DownloadItemWrapper;
import unnamed.DownloadManager;
import unnamed.DownloadNotificationManager;
import unnamed.DownloadNotificationReason;
import unnamed.DownloadProgress;
import unnamed.DownloadRemovedEvent;
import unnamed.DownloadSourceImpl;
import unnamed.EventBus;
import unnamed.NewDownloadItem;
import unnamed.NotificationAction;
import unnamed.NotificationActionEvent;
import unnamed.OperaFile;

public class DownloadNotifierReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        OperaFile f;
        String action = intent.getAction();
        // Intents without an action are ignored entirely.
        if (action != null) {
            NotificationAction channel = NotificationAction.fromIntent(intent);
            if (channel != null) {
                // The reason is read from the extra named by the channel; an absent or unknown
                // value yields null, which skips both the event and the channel switch.
                final DownloadNotificationReason reason = parseReason(intent, channel.extraKey);
                if (reason != null) {
                    EventBus.post(new NotificationActionEvent(channel, reason));
                    // Same non-null action as checked above.
                    switch (intent.getAction()) {
                        case "com.opera.android.action.DOWNLOAD_ANYWAY":
                            switch (channel) {
                                case WIFI: {
                                    AppUtils.trackDownloadAnyway();
                                    final DownloadManager downloadManager = AppCore.getDownloadManager();
                                    // The downloads list is walked on the download thread rather
                                    // than on the receiver's thread.
                                    downloadManager.runOnDownloadThread(new Runnable() {
                                        @Override
                                        public final void run() {
                                            for (DownloadItem d : downloadManager.downloads) {
                                                // Only downloads that asked for a restart have their
                                                // pending restart cleared.
                                                if (d.restartRequested) {
                                                    d.setRestartPending(false);
                                                }
                                            }
                                        }
                                    });
                                    // Runs on the calling thread, separate from the runnable
                                    // queued above.
                                    DownloadNotificationManager.setWaitingForWifi(AppCore.getContext(), false);
                                    break;
                                }
                                case UNSAFE: {
                                    AppUtils.trackDownloadAnyway();
                                    final DownloadManager downloadManager = AppCore.getDownloadManager();
                                    downloadManager.runOnDownloadThread(new Runnable() {
                                        @Override
                                        public final void run() {
                                            for (DownloadItem d : downloadManager.downloads) {
                                                DownloadProgress progress = d.getProgress();
                                                // Only paused downloads are moved into the waiting
                                                // state; a null progress is skipped.
                                                if (progress != null && progress.paused) {
                                                    d.clearPausedFlag();
                                                    d.setWaiting(true);
                                                }
                                            }
                                        }
                                    });
                                    downloadManager.notifications.allowGroup(DownloadGroup.UNSAFE);
                                    break;
                                }
                                default:
                                    break;
                            }
                            break;
                        case "com.opera.android.action.SHOW_DOWNLOADS":
                        case "com.opera.android.action.SHOW_UI":
                            // Both show actions reopen the UI with this same intent.
                            openBrowser(intent);
                            break;
                        default:
                            break;
                    }
                }
            }
            if (TextUtils.equals(action, "com.opera.android.action.DOWNLOAD_NOTIFICATION_DELETED")) {
                // The group extra is a DownloadGroup ordinal; -1 means the deleted notification
                // belonged to a single download.
                int index = intent.getIntExtra("group", -1);
                if (index != -1) {
                    DownloadNotificationManager downloadNotificationManager = AppCore.getDownloadManager().notifications;
                    downloadNotificationManager.dismissGroup(DownloadGroup.values()[index]);
                    downloadNotificationManager.refresh();
                    // A group dismissal returns here and skips the per-download lookup.
                    return;
                }
                DownloadItem downloadItem;
                f = getOperaFile(intent);
                if (f != null) {
                    // Found by the file from the intent's data URI; no event is posted when no
                    // download matches.
                    downloadItem = AppCore.getDownloadManager().findDownload(f, 0);
                    if (downloadItem != null) {
                        EventBus.post(new DownloadRemovedEvent(downloadItem));
                    }
                }
                return;
            } else if (TextUtils.equals(action, "com.opera.android.action.OPEN_DOWNLOAD")) {
                // true lets the browser open the file when the download can be opened inline or
                // externally.
                openDownloadFromIntent(context, intent, true);
                return;
            } else if (TextUtils.equals(action, "com.opera.android.action.PAUSE_DOWNLOAD")) {
                f = getOperaFile(intent);
                if (f != null) {
                    DownloadItem download = AppCore.getDownloadManager().findDownload(f, 0);
                    if (download != null) {
                        // A missing URI or download makes pause a no-op.
                        download.setPaused(true);
                        // As after a resume, the manager sets the keep-alive service and refreshes
                        // the notifications.
                        DownloadManager.refreshNetworkState();
                        return;
                    }
                    return;
                }
                return;
            } else if (TextUtils.equals(action, "com.opera.android.action.RESUME_DOWNLOAD")) {
                f = getOperaFile(intent);
                if (f != null) {
                    DownloadItem download = AppCore.getDownloadManager().findDownload(f, 0);
                    if (download != null) {
                        DownloadProgress progress = download.getProgress();
                        // The paused flag is cleared only when set; the download is restarted
                        // either way.
                        if (progress != null && progress.paused) {
                            download.clearPausedFlag();
                        }
                        AppCore.getDownloadManager().restartDownload(download, true);
                    }
                }
            }
        }
    }

    /**
     * A missing extra is read as -1; any value that fromInt rejects with IllegalArgumentException
     * becomes null.
     */
    private static DownloadNotificationReason parseReason(Intent intent, String key) {
        try {
            return DownloadNotificationReason.fromInt(intent.getIntExtra(key, -1));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static void openBrowser(Intent intent) {
        Context ctx = AppCore.getContext();
        // The browser is prepared before the activity is started.
        AppCore.prepareBrowser();
        // The incoming intent itself is retargeted, so its action, data and extras reach
        // MiniActivity.
        intent.setClass(ctx, MiniActivity.class);
        // A new task is needed to start an activity from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppCore.getContext().startActivity(intent);
    }

    /**
     * Passes false, so the download is always opened through the download manager and never
     * through the browser.
     */
    public static void handleOpen(final Context context, final Intent intent) {
        openDownloadFromIntent(context, intent, false);
    }

    private static void openDownloadFromIntent(Context context, Intent intent, boolean preferBrowser) {
        OperaFile f = getOperaFile(intent);
        if (f != null) {
            DownloadItem download = AppCore.getDownloadManager().findDownload(f, 0);
            if (download == null) {
                // A file with no tracked download is wrapped as a new item using the intent's MIME
                // type.
                download = new NewDownloadItem(f, intent.getType());
            }
            boolean runInAppBrowser = preferBrowser
                    && (DownloadManager.canOpenInline(download) || DownloadManager.canOpenExternally(download));
            if (runInAppBrowser) {
                openBrowser(intent);
            } else {
                DownloadManager.openDownload(download, context, false);
            }
        }
    }

    /**
     * Wraps whatever findDownload returns for the intent's URI in a data source.
     */
    public static DownloadDataSource toDownloadSource(Intent intent) {
        OperaFile f = getOperaFile(intent);
        return new DownloadSourceImpl(new DownloadItemWrapper(AppCore.getDownloadManager().findDownload(f, 0)));
    }

    private static OperaFile getOperaFile(Intent intent) {
        Uri uri = intent.getData();
        // Null when the intent carries no data URI; openDownloadFromIntent and the receiver's
        // actions then do nothing.
        return uri == null ? null : OperaFile.fromUri(uri);
    }
}
