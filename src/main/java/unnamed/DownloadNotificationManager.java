/*
 * Rebuilds the download notifications from DownloadManager.downloads on each refresh. Every group
 * is first cancelled, then each download gets a notification keyed by its file URI as tag and its
 * group's ordinal as id, and a group with at least one download also gets an untagged summary
 * under that ordinal. The shown map keeps the tags, so that cancel can remove them later. The
 * public instance methods are synchronized because shown and dismissed are plain collections that
 * they all change.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.opera.android.R;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * The download notifications: one per download, bundled under a summary per DownloadGroup, and
 * the notice that downloads wait for Wi-Fi. Their taps and actions go to DownloadNotifierReceiver.
 */
public class DownloadNotificationManager {
    private static final String CHANNEL = "opera_notifications";
    private static final String WIFI_TAG = "downloads_wifi";
    private final DownloadManager manager;
    /**
     * A dismissed group is skipped item by item in refresh, so its count stays zero and it gets no
     * summary either.
     */
    private final Set<DownloadGroup> dismissed = EnumSet.noneOf(DownloadGroup.class);
    /** The tags (file URIs) of the download notifications shown, with their group. */
    private final Map<String, DownloadGroup> shown = new HashMap<>();

    DownloadNotificationManager(DownloadManager manager) {
        this.manager = manager;
    }

    /** Removes the group's notifications; they stay away until the group is allowed. */
    public synchronized void dismissGroup(DownloadGroup group) {
        // Adding to dismissed comes first; otherwise the next refresh would bring the cancelled
        // notifications back.
        dismissed.add(group);
        cancel(group);
    }

    public synchronized void allowGroup(DownloadGroup group) {
        dismissed.remove(group);
        // Rebuilds every group, not only this one.
        refresh();
    }

    /** Shows the downloads of every group that is not dismissed. */
    public synchronized void refresh() {
        Context context = AppCore.getContext();
        // Clearing all groups first matters because the id differs by group: a download with URI U
        // that moves from ACTIVE (id 0) to PAUSED (id 1) would otherwise keep its old notification
        // beside the new one.
        for (DownloadGroup group : DownloadGroup.values()) {
            cancel(group);
        }
        for (DownloadGroup group : DownloadGroup.values()) {
            int count = 0;
            for (DownloadItem item : manager.downloads) {
                if (!dismissed.contains(group) && DownloadGroup.of(item) == group) {
                    String tag = item.file.getUri().toString();
                    // DownloadGroup.of returns only PAUSED or ACTIVE, so UNSAFE matches no item;
                    // PAUSED items get a Resume action and ACTIVE items get Pause.
                    boolean paused = group == DownloadGroup.PAUSED;
                    Intent open = intent(context, "com.opera.android.action.OPEN_DOWNLOAD").setDataAndType(item.file.getUri(), item.mimeType);
                    Intent toggle = intent(context, paused ? "com.opera.android.action.RESUME_DOWNLOAD" : "com.opera.android.action.PAUSE_DOWNLOAD").setData(item.file.getUri());
                    Intent deleted = intent(context, "com.opera.android.action.DOWNLOAD_NOTIFICATION_DELETED").setData(item.file.getUri());
                    // All three PendingIntents use request code 0. They still stay apart because
                    // their actions or data URIs differ, and FLAG_UPDATE_CURRENT only replaces an
                    // intent with the same action, data and class.
                    service(context).notify(tag, group.ordinal(), builder(context, item.file.getUri().getLastPathSegment())
                            .setGroup(group.name()).setContentIntent(broadcast(context, 0, open)).setDeleteIntent(broadcast(context, 0, deleted))
                            .addAction(0, context.getString(paused ? R.string.download_resume : R.string.download_pause), broadcast(context, 0, toggle)).build());
                    shown.put(tag, group);
                    count++;
                }
            }
            if (count > 0) {
                // Extras do not make PendingIntents distinct, so the group ordinal is also the
                // request code; with 0 for every group, FLAG_UPDATE_CURRENT would overwrite one
                // summary's group extra with another's.
                Intent deleted = intent(context, "com.opera.android.action.DOWNLOAD_NOTIFICATION_DELETED").putExtra("group", group.ordinal());
                // count is passed twice: once to pick the plural form and once to fill the number,
                // so 3 downloads give the "3" form.
                service(context).notify(group.ordinal(), builder(context, context.getResources().getQuantityString(R.plurals.downloads_in_group, count, count))
                        .setGroup(group.name()).setGroupSummary(true).setDeleteIntent(broadcast(context, group.ordinal(), deleted)).build());
            }
        }
    }

    private void cancel(DownloadGroup group) {
        NotificationManager notificationManager = service(AppCore.getContext());
        // Removing through the iterator keeps the walk over shown valid while entries are dropped.
        for (Iterator<Map.Entry<String, DownloadGroup>> it = shown.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, DownloadGroup> entry = it.next();
            if (entry.getValue() == group) {
                notificationManager.cancel(entry.getKey(), group.ordinal());
                it.remove();
            }
        }
        // Removes the group's untagged summary, which the loop above does not touch.
        notificationManager.cancel(group.ordinal());
    }

    /** Shows or removes the notice that downloads wait for Wi-Fi, with its "download anyway" action. */
    public static void setWaitingForWifi(Context context, boolean waiting) {
        if (!waiting) {
            // Cancels with the same tag and id 0 that notify uses below.
            service(context).cancel(WIFI_TAG, 0);
            return;
        }
        // The reason travels as its ordinal; DownloadNotificationReason.fromInt turns it back and
        // throws for any value outside the enum.
        int reason = DownloadNotificationReason.METERED_NETWORK.ordinal();
        Intent show = intent(context, "com.opera.android.action.SHOW_DOWNLOADS").putExtra(NotificationAction.WIFI.extraKey, reason);
        Intent anyway = intent(context, "com.opera.android.action.DOWNLOAD_ANYWAY").putExtra(NotificationAction.WIFI.extraKey, reason);
        service(context).notify(WIFI_TAG, 0, builder(context, context.getString(R.string.download_waiting_for_wifi))
                .setContentIntent(broadcast(context, 0, show))
                .addAction(0, context.getString(R.string.download_anyway), broadcast(context, 0, anyway)).build());
    }

    private static Intent intent(Context context, String action) {
        // The explicit component sends these broadcasts to DownloadNotifierReceiver in this app's
        // package.
        return new Intent(action).setClassName(context, "com.opera.android.downloads.DownloadNotifierReceiver");
    }

    private static PendingIntent broadcast(Context context, int requestCode, Intent intent) {
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static Notification.Builder builder(Context context, CharSequence title) {
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(android.R.drawable.stat_sys_download).setContentTitle(title);
        // Notification channels exist only from Android O, so earlier builders get no channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(CHANNEL);
        }
        return builder;
    }

    private static NotificationManager service(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
