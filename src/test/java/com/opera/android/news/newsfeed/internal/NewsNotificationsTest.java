/*
 * Tests how news notifications are scheduled, polled, shown and uploaded, using Robolectric
 * shadows and a loopback server whose base URL is passed through the push.url system property.
 * Receivers react to unlock, power, connectivity and app start broadcasts by starting services or
 * setting alarms. The tests observe this through the started service queue and the alarm shadow.
 * The preferences kept in static fields of the services are read by reflection and cleared before
 * each test, because they outlive a single test in the process. Upload work runs on a real worker
 * thread while the main looper is pumped, as it would be under IntentService.
 */
package com.opera.android.news.newsfeed.internal;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.opera.android.gcm.PushNotificationService;
import com.opera.android.news.push.NewsPushSystemReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.LoopbackServer;
import unnamed.AppCore;
import unnamed.NewsPushManager;
import unnamed.PendingNotificationStore;
import unnamed.PrefsFile;
import unnamed.PushInit;
import unnamed.PushNotification;
import unnamed.PushNotificationParser;
import unnamed.PushOrigin;
import unnamed.SettingsProvider;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsNotificationsTest {
    /**
     * Intent actions that the tests compare against getAction of started services: schedule,
     * request and upload.
     */
    private static final String SCHEDULE = "com.opera.android.newsfeed.notification.SCHEDULE_NOTIFICATION";
    private static final String REQUEST = "com.opera.android.newsfeed.notification.REQUEST_NOTIFICATIONS";
    private static final String UPLOAD = "com.opera.android.news.newsfeed.internal.NewsPushUploaderService.UPLOAD";
    private static final long HOUR = TimeUnit.HOURS.toMillis(1);

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The same pending notification store the manager uses, so what tests put here is what the
     * services show.
     */
    private final PendingNotificationStore store = NewsPushManager.getPendingStore(app);
    private final SharedPreferences push = AppCore.getPreferences(PrefsFile.PUSH_NOTIFICATIONS);
    private final SharedPreferences newsfeed = AppCore.getPreferences(PrefsFile.NEWSFEED);
    private LoopbackServer server;
    /** The services keep their preferences in statics made on their first use in the process. */
    private SharedPreferences pushServicePrefs;
    private SharedPreferences pollServicePrefs;

    @Before
    public void setUp() throws Exception {
        // Drains main-looper work left from application start before the test sets its own state.
        shadowOf(Looper.getMainLooper()).idle();
        server = new LoopbackServer();
        // Points push requests at this test's server; the trailing slash lets request paths be
        // appended directly.
        System.setProperty("push.url", server.baseUrl() + "/");
        pushServicePrefs = staticPrefs(PushNotificationService.class, "preferences");
        pollServicePrefs = staticPrefs(NewsFeedNotificationPollService.class, "prefs");
        // commit is synchronous, so the cleared values are in place before any service reads them.
        pushServicePrefs.edit().clear().commit();
        pollServicePrefs.edit().clear().commit();
    }

    @After
    public void tearDown() {
        System.clearProperty("push.url");
        server.stop();
    }

    private static SharedPreferences staticPrefs(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return (SharedPreferences) field.get(null);
    }

    /** Logged in, polling only, no push for two days, nothing shown for seven hours. */
    private void enable() {
        push.edit().putString("uploaded_token", "tok").commit();
        newsfeed.edit().putBoolean("push_enabled", false).commit();
        // Forty-eight hours since the last push, well past the gap the manager waits between
        // pushes.
        pushServicePrefs.edit().putLong("NOTIFICATION_PUSH_RECEIVED_TIME", System.currentTimeMillis() - 48 * HOUR).commit();
        // Seven hours since the last shown notification, so the poll service is not held back by a
        // recent one.
        pollServicePrefs.edit().putLong("last_show_time", System.currentTimeMillis() - 7 * HOUR).commit();
    }

    private PushNotification news(String id) {
        Bundle data = new Bundle();
        data.putString("id", id);
        data.putString("title", "Title " + id);
        data.putString("text", "Text");
        data.putString("url", "https://example.com/" + id);
        data.putInt("origin", PushOrigin.NEWSFEED.id);
        // Builds the notification with the real parser, so equality checks in the tests compare
        // objects made the same way the app makes them.
        return new PushNotificationParser(app).parse(app, data, true);
    }

    private void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means offline; otherwise a connected Wi-Fi network.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        // Receivers waiting for connectivity only react to this broadcast, and the idle lets them
        // run before the caller checks.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    private PendingIntent newsPushAlarm() {
        // Uses the same request code and intent as the push alarm, so cancelling it removes that
        // alarm.
        return PendingIntent.getService(app, 0, PushNotificationService.showPendingIntent(app),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private Intent nextService() {
        // Each call removes one intent from the shadow's queue, so a null result means nothing
        // more was started.
        return shadowOf((Application) app).getNextStartedService();
    }

    /** Runs the upload on a worker thread, as IntentService does, while the UI thread runs. */
    private static void uploadOnWorker(final Intent intent) throws Exception {
        final NewsPushUploaderService service =
                Robolectric.buildIntentService(NewsPushUploaderService.class, intent).create().get();
        Thread worker = new Thread() {
            @Override
            public void run() {
                service.onHandleIntent(intent);
            }
        };
        worker.start();
        // The main looper is pumped while the worker runs, so work the upload posts to the UI
        // thread can finish; join(10) bounds each wait.
        while (worker.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            worker.join(10);
        }
        // One more idle for anything posted just before the worker ended.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unlockShowsOnlineAndWaitsForTheNetworkOffline() {
        enable();
        store.setPending(Arrays.asList(news("1")));
        // A push is scheduled an hour ahead and its alarm is then cancelled, leaving a scheduled
        // time with no alarm behind it.
        NewsPushManager.getInstance().schedulePush(app, HOUR, null);
        alarmManager().cancel(newsPushAlarm());
        // Unlocking online with a pending item starts the schedule service and sets the alarm
        // again.
        new NewsFeedSystemReceiver().onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
        assertEquals(SCHEDULE, nextService().getAction());
        assertNotNull(shadowOf(alarmManager()).peekNextScheduledAlarm());

        setOnline(false);
        // Two unlocks while offline start nothing.
        new NewsFeedSystemReceiver().onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
        new NewsFeedSystemReceiver().onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
        assertNull(nextService());
        // Going online starts a single schedule service for both unlocks; a second online
        // broadcast starts nothing more, so the wait for the network was ended by the first.
        setOnline(true);
        assertEquals(SCHEDULE, nextService().getAction());
        setOnline(true);
        assertNull(nextService());
    }

    @Test
    public void unlockWithNothingToShowAndPowerRequestNotifications() {
        enable();
        // With nothing pending, an unlock asks the server for notifications instead, and starts
        // one service only.
        new NewsFeedSystemReceiver().onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
        assertEquals(REQUEST, nextService().getAction());
        assertNull(nextService());

        // Plugging in power starts both a request and an upload, in that order.
        new NewsFeedSystemReceiver().onReceive(app, new Intent(Intent.ACTION_POWER_CONNECTED));
        assertEquals(REQUEST, nextService().getAction());
        assertEquals(UPLOAD, nextService().getAction());
    }

    @Test
    public void scheduleShowsTheFirstPendingAndKeepsTheRest() {
        store.setPending(Arrays.asList(news("1"), news("2")));
        // handleIntent runs the service synchronously on this thread.
        Robolectric.buildIntentService(NewsFeedNotificationPollService.class, new Intent(SCHEDULE)).create().handleIntent();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        // The first pending item is shown under tag "news" with id 1.
        assertEquals("Title 1", shadowOf(nm).getNotification("news", 1).extras.getString("android.title"));
        // The last show time is stored as now, with 5 s allowed for test run time.
        assertEquals(System.currentTimeMillis(), pollServicePrefs.getLong("last_show_time", 0), 5000);
        // Only the shown item leaves the store; the second stays pending.
        assertEquals(Arrays.asList(news("2")), store.getPending());
    }

    @Test
    public void requestPollsTheServerIntoThePendingList() throws Exception {
        enable();
        // The second object has no text or url, and only the complete first one is expected in the
        // pending list.
        server.publish("/notifications", "application/json", ("[{\"id\":\"7\",\"title\":\"Polled\",\"text\":\"t\","
                + "\"url\":\"https://example.com/7\"},{\"title\":\"no text or url\"}]").getBytes(StandardCharsets.UTF_8));
        Robolectric.buildIntentService(NewsFeedNotificationPollService.class, new Intent(REQUEST)).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        // The poll finishes off the main thread, so this waits up to 200 × 20 ms = 4 s for the
        // store to be ready.
        for (int i = 0; i < 200 && !store.isReady(); i++) Thread.sleep(20);
        List<PushNotification> pending = store.getPending();
        assertEquals(Arrays.asList(news("7")), pending);
        assertEquals("Polled", pending.get(0).title);

        // Push is used from 06:00: at local noon the server is asked to push to the token.
        TimeZone zone = TimeZone.getDefault();
        // Picks a zone offset that makes local time noon. For example, at 03:00 GMT, 12 − 3 = 9
        // gives "GMT+9", and at 23:00 GMT it gives "GMT-11"; %+d always writes the sign.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT" + String.format(java.util.Locale.ROOT, "%+d", 12 - Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.HOUR_OF_DAY))));
        try {
            store.setPending(new ArrayList<PushNotification>());
            push.edit().putString("push_token", "tok").commit();
            newsfeed.edit().putBoolean("push_enabled", true).commit();
            Robolectric.buildIntentService(NewsFeedNotificationPollService.class, new Intent(REQUEST)).create().handleIntent();
            shadowOf(Looper.getMainLooper()).idle();
            // The first received request was the earlier poll, so this waits for the second and
            // checks that one.
            for (int i = 0; i < 200 && server.received().size() < 2; i++) Thread.sleep(20);
            LoopbackServer.Request request = server.received().get(1);
            assertEquals("/request", request.path);
            assertEquals("tok", request.bodyText());
        } finally {
            // The default zone is process-wide, so it is restored even if an assertion fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void uploadSendsBothTokensAndWaitsForTheNetwork() throws Exception {
        push.edit().putString("push_token", "tok").commit();
        // The log endpoint fails with 500 while the token endpoint succeeds, so the two outcomes
        // can be told apart.
        server.setStatus("/log", 500);
        NewsPushUploaderService.uploadWhenConnected(app);
        uploadOnWorker(nextService());
        List<String> bodies = new ArrayList<>();
        for (LoopbackServer.Request request : server.received()) bodies.add(request.method + " " + request.path + " " + request.bodyText());
        // The two uploads may arrive in either order, so they are sorted before comparing.
        bodies.sort(null);
        assertEquals(Arrays.asList("POST /log " + PushInit.getLogToken(), "POST /token tok"), bodies);
        // Only the upload that succeeded is recorded: the token is saved, and nothing is saved for
        // the failed log token.
        assertEquals("tok", push.getString("uploaded_token", null));
        assertFalse(push.contains("uploaded_log_token"));

        setOnline(false);
        // Offline, the upload starts nothing further until connectivity returns.
        NewsPushUploaderService.uploadWhenConnected(app);
        uploadOnWorker(nextService());
        assertNull(nextService());
        // Coming online starts the upload again, with wait_for_network_connected set to false so
        // the retry does not wait again.
        setOnline(true);
        Intent retry = nextService();
        assertEquals(UPLOAD, retry.getAction());
        assertFalse(retry.getBooleanExtra("wait_for_network_connected", true));
    }

    @Test
    public void scheduleAlarmSetsOneAlarmUntilAnUploadCancelsIt() throws Exception {
        ShadowAlarmManager alarms = shadowOf(alarmManager());
        // Clears any alarm left by earlier work so the counts below start from zero.
        NewsPushManager.getInstance().cancelAlarm(app);
        NewsPushUploaderService.scheduleAlarm(app, 60000);
        // A second request while one alarm is set does not replace it: one alarm remains, still at
        // +60000 ms on the elapsed-realtime clock.
        NewsPushUploaderService.scheduleAlarm(app, 90000);
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarms.peekNextScheduledAlarm().type);
        assertEquals(SystemClock.elapsedRealtime() + 60000, alarms.peekNextScheduledAlarm().triggerAtTime);

        // Running an upload cancels the alarm, after which a new one can be scheduled.
        uploadOnWorker(new Intent(UPLOAD).setClass(app, NewsPushUploaderService.class));
        assertEquals(0, alarms.getScheduledAlarms().size());
        NewsPushUploaderService.scheduleAlarm(app, 60000);
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void newsPushReceiverSchedulesAsItsBranchesSay() {
        NewsPushManager manager = NewsPushManager.getInstance();
        ShadowAlarmManager alarms = shadowOf(alarmManager());
        Intent unlock = new Intent(Intent.ACTION_USER_PRESENT);
        manager.cancelAlarm(app);
        long now = System.currentTimeMillis();

        // Never pushed: the gap has passed, so the alarm goes off now.
        new NewsPushSystemReceiver().onReceive(app, unlock);
        // With no push ever recorded, the gap counts as over, and both the scheduled time and the
        // alarm are now.
        assertEquals(now, manager.getScheduledTime(), 5000);
        assertEquals(now, alarms.peekNextScheduledAlarm().triggerAtTime, 5000);

        // Pushed an hour ago, nothing waits: nothing scheduled.
        manager.cancelAlarm(app);
        manager.setLastTime(now - HOUR);
        new NewsPushSystemReceiver().onReceive(app, unlock);
        // With nothing waiting, the scheduled time reads Long.MIN_VALUE, which stands for "none
        // scheduled".
        assertEquals(Long.MIN_VALUE, manager.getScheduledTime());
        assertFalse(manager.pending);
        assertEquals(now - HOUR, now - manager.getTimeSinceLastPush(), 5000);

        // A news push waits: shown when the six hours since the last push are over.
        store.setPending(Arrays.asList(news("1")));
        new NewsPushSystemReceiver().onReceive(app, unlock);
        assertTrue(manager.pending);
        // The wait between pushes is six hours; one has passed since the last push, so the alarm
        // is set at now + 5 h.
        assertEquals(now + 5 * HOUR, alarms.peekNextScheduledAlarm().triggerAtTime, 5000);

        // Scheduled ahead, the alarm lost (as on a restart): the same time is set again.
        alarmManager().cancel(newsPushAlarm());
        assertNull(alarms.peekNextScheduledAlarm());
        new NewsPushSystemReceiver().onReceive(app, unlock);
        // With the alarm gone but a time still stored, an unlock sets the alarm again for the same
        // time.
        assertEquals(now + 5 * HOUR, alarms.peekNextScheduledAlarm().triggerAtTime, 5000);

        // News notifications off: nothing.
        manager.cancelAlarm(app);
        // With news notifications turned off, an unlock schedules nothing.
        SettingsProvider.getSettingsManager().setBoolean("news_notifications", false);
        new NewsPushSystemReceiver().onReceive(app, unlock);
        assertEquals(Long.MIN_VALUE, manager.getScheduledTime());

        // App start sets a scheduled alarm again while news notifications are on, and takes it
        // away when they are off.
        Intent appStart = new Intent("com.opera.android.action.APP_START");
        SettingsProvider.getSettingsManager().setBoolean("news_notifications", true);
        new NewsPushSystemReceiver().onReceive(app, appStart);
        // App start with nothing scheduled sets no alarm.
        assertNull(alarms.peekNextScheduledAlarm());
        manager.schedulePush(app, HOUR, null);
        alarmManager().cancel(newsPushAlarm());
        new NewsPushSystemReceiver().onReceive(app, appStart);
        // Here a scheduled time exists without its alarm, and app start restores the alarm at that
        // time.
        assertEquals(now + HOUR, alarms.peekNextScheduledAlarm().triggerAtTime, 5000);
        SettingsProvider.getSettingsManager().setBoolean("news_notifications", false);
        new NewsPushSystemReceiver().onReceive(app, appStart);
        // With news notifications off, app start removes the alarm and clears the scheduled time.
        assertNull(alarms.peekNextScheduledAlarm());
        assertEquals(Long.MIN_VALUE, manager.getScheduledTime());
    }
}
