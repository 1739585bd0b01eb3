/*
 * Robolectric tests of the scheduled stats upload. scheduleUpload sets an RTC alarm, and firing it
 * starts the alarm service with an upload intent that carries a backoff value. Running that intent
 * on a worker thread posts the recorded stats as JSON to a loopback server, whose URL is put into
 * the stats preferences before each test; the server is stopped after each test. A failed upload
 * schedules a retry with a doubled backoff that stops growing at 21600. The ping receiver uploads
 * only for the broadcasts it accepts.
 */
package com.opera.android.analytics;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.concurrent.TimeUnit;

import stubs.LoopbackServer;
import unnamed.AppCore;
import unnamed.OspEventLog;
import unnamed.OspStatsUploader;
import unnamed.PrefsFile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OSPUploaderAlarmServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LoopbackServer server;

    @Before
    public void setUp() throws Exception {
        server = new LoopbackServer();
        // Pointing the upload URL at the loopback server makes every upload in these tests land
        // there.
        AppCore.getPreferences(PrefsFile.OSP_STATS).edit()
                .putString(OspStatsUploader.PREF_URL, server.baseUrl() + "/stats").commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Fires the next alarm and returns the intent it starts the service with. */
    private Intent nextAlarm(long atLeast) throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Checks that the alarm is wall-clock RTC and no earlier than the given time, then clears
        // the schedule so the next call sees only alarms set after this firing.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        assertTrue(alarm.getTriggerAtMs() >= atLeast);
        alarms.getScheduledAlarms().clear();
        // Sending the pending intent starts the service; Robolectric records the start instead of
        // running it, and the recorded intent is returned.
        alarm.operation.send();
        return shadowOf(app).getNextStartedService();
    }

    /** Delivers the intent as the service's worker thread does. */
    private void deliver(Intent intent) throws InterruptedException {
        OSPUploaderAlarmService service = Robolectric.buildService(OSPUploaderAlarmService.class).create().get();
        // onHandleIntent runs on its own thread and join waits for it, so the upload and any
        // rescheduling are done before the assertions.
        Thread worker = new Thread(() -> service.onHandleIntent(intent));
        worker.start();
        worker.join();
    }

    @Test
    public void scheduledUploadRecordsItsEventAndPostsTheStats() throws Exception {
        OspEventLog.record("START");
        OSPUploaderAlarmService.scheduleUpload();
        Intent intent = nextAlarm(System.currentTimeMillis() + 1000);
        assertEquals("com.opera.android.osp.AVRO_UPLOAD", intent.getAction());
        assertEquals(2, intent.getIntExtra("backoff.time", 0));
        deliver(intent);
        // The body holds a count per event name: the recorded START and the upload's own
        // AVRO_UPLOAD event, once each.
        JSONObject stats = new JSONObject(server.received().get(0).bodyText());
        assertEquals(1, stats.getInt("START"));
        assertEquals(1, stats.getInt("AVRO_UPLOAD"));
        assertEquals(OspStatsUploader.RESULT_SUCCESS, OspStatsUploader.getLastResult());
    }

    @Test
    public void aRetryDoublesTheBackoffAndKeepsTheStats() throws Exception {
        // A 503 makes the upload fail, so the service schedules a retry instead.
        server.setStatus("/stats", 503);
        OSPUploaderAlarmService.scheduleUpload();
        deliver(nextAlarm(0));
        // The retry comes at least three seconds out, and its backoff is doubled from 2 to 4.
        Intent retry = nextAlarm(System.currentTimeMillis() + 3000);
        assertEquals(4, retry.getIntExtra("backoff.time", 0));
        // Forcing the backoff to 21600 shows the doubling stops there, since the next retry
        // carries 21600 again.
        deliver(retry.putExtra("backoff.time", 21600));
        assertEquals(21600, nextAlarm(0).getIntExtra("backoff.time", 0));
        server.setStatus("/stats", 200);
        // The third delivery succeeds, and its body, the third request received, counts
        // AVRO_UPLOAD as 3, one per attempt, so the failed attempts kept their stats.
        deliver(retry);
        assertEquals(3, new JSONObject(server.received().get(2).bodyText()).getInt("AVRO_UPLOAD"));
    }

    @Test
    public void pingUploadsOnPackageReplacedAndPowerOnly() throws Exception {
        // Battery-low goes straight to the receiver and the other two go out as broadcasts to the
        // app's package; only power-connected and package-replaced upload, which gives two
        // requests.
        new OSPPingReceiver().onReceive(app, new Intent(Intent.ACTION_BATTERY_LOW));
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED).setPackage(app.getPackageName()));
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        // Shutting down the app's executor and awaiting its termination lets any upload work
        // queued on it finish before the requests are counted.
        AppCore.getExecutor().shutdown();
        assertTrue(AppCore.getExecutor().awaitTermination(10, TimeUnit.SECONDS));
        assertEquals(2, server.received().size());
    }
}
