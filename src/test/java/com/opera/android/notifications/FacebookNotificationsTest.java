/*
 * Tests how the social network's push notifications are handled. A push whose target_uid matches
 * the user id stored in preferences becomes a system notification. Other pushes only activate the
 * notification bar. A push with a picture URL first goes through a thumbnail download service,
 * which hands the result back to the notification service before anything is shown. The tests
 * drive both services by calling onHandleIntent directly. They pop the intents the services start,
 * after idling the main looper, and read the results from the notification manager shadow and the
 * shared preferences.
 */
package com.opera.android.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.opera.android.MiniActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNotificationManager;

import java.nio.file.Files;
import java.nio.file.Paths;

import stubs.LoopbackServer;
import unnamed.AppCore;
import unnamed.FbBarManager;
import unnamed.PrefsFile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FacebookNotificationsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final ShadowNotificationManager nm = shadowOf(manager);
    private NotificationGcmIntentService service;
    private LoopbackServer server;

    @Before
    public void setUp() throws Exception {
        // User id 7 marks pushes with target_uid 7 as the user's own; any other id goes to the bar
        // instead.
        AppCore.getPrefs(PrefsFile.FACEBOOK_NOTIFICATIONS).edit().putLong("user_id", 7).commit();
        service = Robolectric.buildService(NotificationGcmIntentService.class).create().get();
        server = new LoopbackServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The push payload is JSON in the "notification" extra. atm carries the picture URL, and an
     * empty atm means no picture.
     */
    private static Intent push(String id, long uid, String atm) {
        return new Intent().putExtra("notification", "{\"PushNotifID\":\"" + id + "\",\"target_uid\":" + uid
                + ",\"type\":\"like\",\"time\":1200,\"href\":\"/n/?id=1\",\"atm\":\"" + atm + "\",\"message\":\"Hi\"}");
    }

    /**
     * Idles first so services started from posted work are queued, then pops the next one and
     * checks it targets the expected class.
     */
    private Intent nextService(Class<?> cls) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowApp.getNextStartedService();
        assertEquals(cls.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void pushForUserIsShownOnceAndOthersOnlyReachTheBar() throws Exception {
        service.onHandleIntent(push("p1", 7, ""));
        Notification n = nm.getNotification("NotificationService", 0);
        assertEquals("New Facebook notification", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hi", n.extras.getString(Notification.EXTRA_TEXT));
        // The payload time of 1200 is in seconds and becomes when = 1200 × 1000 = 1200000 ms.
        assertEquals(1200000, n.when);
        Intent show = shadowOf(n.contentIntent).getSavedIntent();
        // The relative href is turned into an absolute link on the mobile site.
        assertEquals(Uri.parse("https://m.facebook.com/n/?id=1"), show.getData());

        manager.cancelAll();
        // The deleted action clears the current notification's state; the same push id p1 is still
        // not shown again.
        service.onHandleIntent(new Intent("opera.notification.deleted"));
        service.onHandleIntent(push("p1", 7, ""));
        assertEquals(0, nm.size());

        service.onHandleIntent(push("p2", 8, ""));
        // Truncated JSON is dropped without showing anything or throwing.
        service.onHandleIntent(new Intent().putExtra("notification", "{\"PushNotifID\":\"p3\""));
        assertEquals(1, nm.size());
        assertTrue(FbBarManager.isActive());
        assertNotNull(nm.getNotification("FbBar", 0));
    }

    @Test
    public void pictureIsFetchedThroughTheReceiversAndShownAsLargeIcon() throws Exception {
        server.publish("/p.png", "image/png", Files.readAllBytes(Paths.get("src/main/res/drawable/ic_stat_fb.png")));
        service.onHandleIntent(push("p1", 7, server.baseUrl() + "/p.png"));
        // Nothing is shown until the picture has been downloaded.
        assertEquals(0, nm.size());
        FacebookThumbnailDownloader downloader = Robolectric.buildService(FacebookThumbnailDownloader.class).create().get();
        // The downloader handles the intent it was started with, then the notification service
        // handles the intent the downloader sent back.
        downloader.onHandleIntent(nextService(FacebookThumbnailDownloader.class));
        service.onHandleIntent(nextService(NotificationGcmIntentService.class));
        assertNotNull(nm.getNotification("NotificationService", 0).getLargeIcon());
        // The fetched picture is kept in the fb_thumbs cache directory.
        assertTrue(new java.io.File(app.getCacheDir(), "fb_thumbs").list().length > 0);

        // A 404 for the picture still ends in a notification, just without a large icon.
        server.setStatus("/q.png", 404);
        service.onHandleIntent(push("p2", 7, server.baseUrl() + "/q.png"));
        downloader.onHandleIntent(nextService(FacebookThumbnailDownloader.class));
        service.onHandleIntent(nextService(NotificationGcmIntentService.class));
        assertNull(nm.getNotification("NotificationService", 0).getLargeIcon());
    }

    @Test
    public void showActionOpensTheBrowserAtTheLinkAndClearsTheActiveId() throws Exception {
        service.onHandleIntent(push("p1", 7, ""));
        // The content intent starts the notification service, not the browser directly; the
        // service then starts the browser activity.
        nm.getNotification("NotificationService", 0).contentIntent.send();
        service.onHandleIntent(nextService(NotificationGcmIntentService.class));
        Intent browser = shadowApp.getNextStartedActivity();
        assertEquals(MiniActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals(Uri.parse("https://m.facebook.com/n/?id=1"), browser.getData());
        assertEquals("facebook", browser.getStringExtra("opera_notification_id"));
        // Opening the notification removes the stored active notification id.
        assertFalse(app.getSharedPreferences("notification_gcm_intent_service", 0).contains("active_notification_id"));
    }

    @Test
    public void barShowsAtStartOnlyWhenActive() {
        Intent start = new Intent("com.opera.android.action.APP_START").setPackage(app.getPackageName());
        app.sendBroadcast(start);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nm.getNotification("FbBar", 0));
        // Marks the bar active; it posts a bar notification, which cancelAll removes so the next
        // app start has to post it again.
        FbBarManager.onReceived(app, "like", null);
        manager.cancelAll();
        app.sendBroadcast(start);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(nm.getNotification("FbBar", 0));
    }
}
