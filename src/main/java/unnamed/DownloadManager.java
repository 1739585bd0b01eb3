package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.opera.android.downloads.DownloadJobService;
import com.opera.android.downloads.DownloadService;
import com.opera.android.io.OperaFileContentProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's download list. Its state changes run on the download thread; the network pauses and
 * resumes the downloads, and the keep-alive service runs while any of them runs.
 */
public class DownloadManager {
    public final List<DownloadItem> downloads = new CopyOnWriteArrayList<>();
    public final DownloadNotificationManager notifications = new DownloadNotificationManager(this);
    private final ExecutorService downloadThread = Executors.newSingleThreadExecutor();

    public DownloadManager() {
        EventBus.register(this);
    }

    public void runOnDownloadThread(Runnable runnable) {
        downloadThread.execute(runnable);
    }

    /** The download of the file, searched for from the given index on; null if there is none. */
    public DownloadItem findDownload(OperaFile file, int from) {
        List<DownloadItem> list = new ArrayList<>(downloads);
        for (int i = from; i < list.size(); i++) {
            if (list.get(i).file.getUri().equals(file.getUri())) {
                return list.get(i);
            }
        }
        return null;
    }

    /** Restarts the download; unless anyNetwork, a metered network holds it until Wi-Fi. */
    public void restartDownload(final DownloadItem item, final boolean anyNetwork) {
        runOnDownloadThread(new Runnable() {
            @Override
            public void run() {
                item.setWaiting(false);
                item.setRestartPending(!anyNetwork && connectivity().isActiveNetworkMetered());
                applyNetworkState();
            }
        });
    }

    @Subscribe
    public void onDownloadRemoved(DownloadRemovedEvent event) {
        downloads.remove(event.item);
        notifications.refresh();
    }

    /** Re-checks the network and pauses or resumes the downloads by it. */
    public static void refreshNetworkState() {
        final DownloadManager manager = AppCore.getDownloadManager();
        manager.runOnDownloadThread(new Runnable() {
            @Override
            public void run() {
                manager.applyNetworkState();
            }
        });
    }

    private void applyNetworkState() {
        NetworkInfo network = connectivity().getActiveNetworkInfo();
        boolean connected = network != null && network.isConnected();
        boolean unmetered = connected && !connectivity().isActiveNetworkMetered();
        boolean running = false;
        boolean waitingForNetwork = false;
        boolean waitingForWifi = false;
        for (DownloadItem item : downloads) {
            if (item.getProgress().paused) {
                continue;
            }
            item.setWaiting(!connected);
            if (unmetered) {
                item.setRestartPending(false);
            }
            running |= item.isRunning();
            waitingForNetwork |= !connected;
            waitingForWifi |= item.restartRequested;
        }
        DownloadNotificationManager.setWaitingForWifi(AppCore.getContext(), waitingForWifi);
        if (waitingForNetwork || waitingForWifi) {
            DownloadJobService.scheduleDownloadJob(waitingForNetwork);
        } else {
            DownloadJobService.cancelDownloadJob();
        }
        DownloadService.setServiceRunning(running);
        notifications.refresh();
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) AppCore.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** The browser shows text and images itself. */
    public static boolean canOpenInline(DownloadItem item) {
        return item.mimeType != null && (item.mimeType.startsWith("text/") || item.mimeType.startsWith("image/"));
    }

    public static boolean canOpenExternally(DownloadItem item) {
        return !AppCore.getContext().getPackageManager().queryIntentActivities(viewIntent(item), 0).isEmpty();
    }

    /** Opens the download's file in another app (shared through OperaFileContentProvider), through the system's chooser if asked. */
    public static void openDownload(DownloadItem item, Context context, boolean chooser) {
        Intent intent = viewIntent(item);
        context.startActivity(chooser ? Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) : intent);
    }

    private static Intent viewIntent(DownloadItem item) {
        return new Intent(Intent.ACTION_VIEW).setDataAndType(OperaFileContentProvider.buildFileUri(item.file.getUri()), item.mimeType)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }
}
