/*
 * Drives the download manager under Robolectric through its broadcast receivers, job service and
 * keep-alive service, then checks download state, the pending job 1001, started and stopped
 * services, and posted notifications. Each test adds items straight to the manager's list with
 * add, fakes connectivity with network, and delivers notification actions with receive. After any
 * step that queues work on the download thread, the test calls drain so that its assertions see
 * the outcome.
 */
package com.opera.android.downloads;

import android.app.Application;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.opera.android.MiniActivity;
import com.opera.android.R;
import com.opera.android.OperaMiniApplicationTest.Recorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import unnamed.AppCore;
import unnamed.DownloadGroup;
import unnamed.DownloadItem;
import unnamed.DownloadManager;
import unnamed.EventBus;
import unnamed.NotificationAction;
import unnamed.NotificationActionEvent;
import unnamed.OperaFile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The tests change this manager directly, through its downloads list and its notifications
     * helper.
     */
    private final DownloadManager manager = AppCore.getDownloadManager();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);

    private DownloadItem add(String name, String type) {
        // Wraps a file in the app's files directory; the MIME type may be null, as most tests pass
        // it.
        DownloadItem item = new DownloadItem(OperaFile.fromUri(Uri.fromFile(new File(app.getFilesDir(), name))), type);
        // The item is only appended here and not started; tests start it later through receivers,
        // refreshNetworkState or restartDownload.
        manager.downloads.add(item);
        return item;
    }

    /** Waits for what the download thread has to do. */
    private void drain() throws InterruptedException {
        // Posts a task that counts the latch down and blocks until that task has run on the
        // download thread, so work queued there earlier is expected to be done by the time await
        // returns.
        final CountDownLatch latch = new CountDownLatch(1);
        manager.runOnDownloadThread(latch::countDown);
        latch.await();
    }

    private void network(int type) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type clears the active network, as network(-1) does; any other type installs
        // a connected, available NetworkInfo of that type, e.g.
        // network(ConnectivityManager.TYPE_WIFI).
        shadowOf(connectivity).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private void receive(String action, DownloadItem item) {
        // Builds the action intent with the item's file URI as data and calls the receiver
        // directly on the test thread instead of broadcasting it; a null item sends no data.
        Intent intent = new Intent("com.opera.android.action." + action);
        if (item != null) intent.setData(item.file.getUri());
        new DownloadNotifierReceiver().onReceive(app, intent);
    }

    @Test
    public void appStartAndConnectivityChangesRefreshTheNetworkState() throws Exception {
        // Idles the main looper first so that work posted while the application was created is
        // finished before the test sets up state.
        shadowOf(Looper.getMainLooper()).idle();
        DownloadItem item = add("a.zip", "application/zip");
        // With no active network, APP_START refreshes the state without starting the zip item and
        // leaves job 1001 pending with NETWORK_TYPE_ANY.
        network(-1);
        // setPackage makes the broadcast explicit, so the receiver declared in this package gets
        // it.
        app.sendBroadcast(new Intent("com.opera.android.action.APP_START").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        drain();
        assertFalse(item.isRunning());
        assertEquals(JobInfo.NETWORK_TYPE_ANY, jobs.getPendingJob(1001).getNetworkType());
        DownloadItem added = add("b.zip", null);
        // A screen-on broadcast is enough to start the newly added untyped item.
        new DownloadBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        drain();
        assertTrue(added.isRunning());
        // Once Wi-Fi is active, the connectivity broadcast starts the waiting item, cancels job
        // 1001 and starts DownloadService.
        network(ConnectivityManager.TYPE_WIFI);
        new DownloadBroadcastReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        drain();
        assertTrue(item.isRunning());
        assertNull(jobs.getPendingJob(1001));
        assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void downloadJobWaitsForANetworkAndRefreshes() throws Exception {
        // Scheduling with false asks for an unmetered network.
        DownloadJobService.scheduleDownloadJob(false);
        assertEquals(JobInfo.NETWORK_TYPE_UNMETERED, jobs.getPendingJob(1001).getNetworkType());

        DownloadItem item = add("a.zip", null);
        item.setRestartPending(true);
        network(ConnectivityManager.TYPE_WIFI);
        // onStartJob returns false, so the job reports no further work; the refresh it triggers
        // runs on the download thread, so drain comes before the check that the restart flag is
        // cleared.
        assertFalse(Robolectric.buildService(DownloadJobService.class).create().get().onStartJob(null));
        drain();
        assertFalse(item.restartRequested);
    }

    @Test
    public void keepAliveServiceStartsOnceAndGroupsAreDismissed() throws Exception {
        // The second call while already running starts nothing, as the null from the second
        // getNextStartedService shows; false then stops the service.
        DownloadService.setServiceRunning(true);
        DownloadService.setServiceRunning(true);
        assertNotNull(shadowOf(app).getNextStartedService());
        assertNull(shadowOf(app).getNextStartedService());
        DownloadService.setServiceRunning(false);
        assertNotNull(shadowOf(app).getNextStoppedService());

        add("a.zip", null);
        add("b.zip", null).setPaused(true);
        manager.notifications.refresh();
        // The running and the paused item fall into different groups, giving one notification per
        // download plus one summary per group.
        assertEquals(4, notifications.getActiveNotifications().length);
        DownloadService.dismissAllGroups();
        assertEquals(0, notifications.getActiveNotifications().length);
        // After dismissAllGroups, a refresh shows nothing again, so the dismissal outlasts the
        // notifications that were up at the time.
        manager.notifications.refresh();
        assertEquals(0, notifications.getActiveNotifications().length);
    }

    /** The group and action of each download notification shown. */
    private List<String> shownActions() {
        // Notifications without actions are skipped; the tests expect one entry per group, such as
        // PAUSED followed by the resume label.
        List<String> actions = new ArrayList<>();
        for (StatusBarNotification shown : notifications.getActiveNotifications()) {
            if (shown.getNotification().actions != null) {
                actions.add(shown.getNotification().getGroup() + " " + shown.getNotification().actions[0].title);
            }
        }
        return actions;
    }

    @Test
    public void pauseAndResumeActions() throws Exception {
        DownloadItem item = add("a.zip", null);
        // The refresh starts the item and the keep-alive service; reading the started intent
        // consumes it, so later checks see only new starts.
        DownloadManager.refreshNetworkState();
        drain();
        assertNotNull(shadowOf(app).getNextStartedService());
        receive("PAUSE_DOWNLOAD", item);
        drain();
        assertTrue(item.getProgress().paused);
        assertEquals(Collections.singletonList("PAUSED " + app.getString(R.string.download_resume)), shownActions());
        // With nothing else running, pausing the only download stops DownloadService.
        assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        receive("RESUME_DOWNLOAD", item);
        drain();
        assertTrue(item.isRunning());
        assertEquals(Collections.singletonList("ACTIVE " + app.getString(R.string.download_pause)), shownActions());
        assertNotNull(shadowOf(app).getNextStartedService());
        // Another download still runs, so the service stays.
        add("b.zip", null);
        receive("PAUSE_DOWNLOAD", item);
        drain();
        // No stop is recorded because b.zip is still active.
        assertNull(shadowOf(app).getNextStoppedService());
        DownloadService.dismissAllGroups();
        assertEquals(0, notifications.getActiveNotifications().length);
    }

    @Test
    public void openActionOpensInTheBrowserOrOutside() {
        // A text file opens inside MiniActivity, and NEW_TASK is set because the receiver starts
        // it from the application context.
        receive("OPEN_DOWNLOAD", add("a.txt", "text/plain"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MiniActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        DownloadItem unknown = add("b.bin", "application/x-unknown");
        // An unknown type goes out as an implicit ACTION_VIEW with no component, whose data URI
        // has the authority com.opera.mini.android.operafile.
        receive("OPEN_DOWNLOAD", unknown);
        started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertNull(started.getComponent());
        assertEquals("com.opera.mini.android.operafile", started.getData().getAuthority());
    }

    @Test
    public void deletedNotificationDismissesItsGroupOrRemovesTheDownload() throws Exception {
        add("a.zip", null);
        DownloadItem paused = add("b.zip", null);
        paused.setPaused(true);
        manager.notifications.refresh();
        // A deleted intent that carries only a group ordinal dismisses that group's notifications,
        // the running download and its summary, and leaves the paused pair.
        new DownloadNotifierReceiver().onReceive(app, new Intent("com.opera.android.action.DOWNLOAD_NOTIFICATION_DELETED")
                .putExtra("group", DownloadGroup.ACTIVE.ordinal()));
        assertEquals(2, notifications.getActiveNotifications().length);
        // Deleting one download's notification removes that download from the manager and clears
        // what was left in the tray.
        receive("DOWNLOAD_NOTIFICATION_DELETED", paused);
        assertEquals(1, manager.downloads.size());
        assertNull(manager.findDownload(paused.file, 0));
        assertEquals(0, notifications.getActiveNotifications().length);
    }

    @Test
    public void downloadAnywayReleasesTheWaitForWifiOrUnsafeDownloads() throws Exception {
        Recorder recorder = new Recorder();
        EventBus.register(recorder);
        DownloadItem held = add("a.zip", null);
        // restartDownload(held, false) leaves the restart requested and adds a notice to the
        // download's own notification and its group summary.
        manager.restartDownload(held, false);
        drain();
        assertTrue(held.restartRequested);
        assertEquals(3, notifications.getActiveNotifications().length); // the download, its group, the notice
        Intent anyway = new Intent("com.opera.android.action.DOWNLOAD_ANYWAY");
        // DOWNLOAD_ANYWAY with the WIFI extra key clears the held restart and publishes a
        // NotificationActionEvent for WIFI as the first recorded event.
        new DownloadNotifierReceiver().onReceive(app, new Intent(anyway).putExtra(NotificationAction.WIFI.extraKey, 0));
        drain();
        assertFalse(held.restartRequested);
        assertEquals(NotificationAction.WIFI, ((NotificationActionEvent) recorder.events.get(0)).action);

        held.setPaused(true);
        // With the UNSAFE key, the paused item is unpaused but not started.
        new DownloadNotifierReceiver().onReceive(app, new Intent(anyway).putExtra(NotificationAction.UNSAFE.extraKey, 0));
        drain();
        assertFalse(held.getProgress().paused);
        assertFalse(held.isRunning());
        // A reason out of range skips the notice's part.
        new DownloadNotifierReceiver().onReceive(app, new Intent(anyway).putExtra(NotificationAction.WIFI.extraKey, 7));
        assertEquals(2, recorder.events.size());
    }
}
