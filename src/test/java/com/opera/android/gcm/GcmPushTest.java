/*
 * Exercises push handling in two ways: an ordered GCM broadcast routed by its sender, and
 * PushNotificationService handling intents built by its static factories. receive sends the
 * broadcast the way the platform does and reads back the final result code; from builds a push for
 * a given sender, and push builds one with an id. The tests then inspect started services, wake
 * locks, notifications posted under the tag "push" with the push id, the pending store, and the
 * events recorded on the EventBus.
 */
package com.opera.android.gcm;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;

import com.opera.android.MiniActivity;
import com.opera.android.R;
import com.opera.android.notifications.NotificationGcmIntentService;
import com.opera.android.sync.SyncGcmIntentService;

import org.junit.Before;
import com.opera.android.OperaMiniApplicationTest.Recorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;


import unnamed.DropReason;
import unnamed.EventBus;
import unnamed.NotificationStatBuilder;
import unnamed.NotifyChannel;
import unnamed.PendingNotificationStore;
import unnamed.PushNotificationParser;
import unnamed.PushOrigin;
import unnamed.PushReceivedEvent;
import unnamed.SettingsProvider;
import unnamed.WakeLockHelper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GcmPushTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final Recorder recorder = new Recorder();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private PushNotificationService service;

    @Before
    public void setUp() {
        // The recorder is registered before anything runs, so every event the test triggers is
        // captured.
        EventBus.register(recorder);
        service = Robolectric.buildService(PushNotificationService.class).create().get();
    }

    /** Sends the GCM broadcast as Android does, ordered; returns the result code. */
    private int receive(Bundle extras) {
        // An array so the anonymous receiver can write the code; it starts as RESULT_CANCELED, the
        // same initial code the broadcast is sent with.
        final int[] result = {Activity.RESULT_CANCELED};
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(extras);
        // This result receiver runs last and sees the code set by the app's receiver; the code
        // stays RESULT_CANCELED when no receiver accepts the push.
        app.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent i) {
                result[0] = getResultCode();
            }
        }, null, Activity.RESULT_CANCELED, null, null);
        // Ordered broadcasts are delivered on the main looper, so it has to idle before result[0]
        // is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return result[0];
    }

    /**
     * Every push carries the same title, text and url, which later assertions check after posting
     * and opening.
     */
    private static Bundle from(String sender) {
        Bundle b = new Bundle();
        b.putString("from", sender);
        b.putString("title", "Hello");
        b.putString("text", "World");
        b.putString("url", "https://example.com/a");
        return b;
    }

    /**
     * The id becomes the notification id under the tag "push", e.g. push("7", null) is looked up
     * as ("push", 7); display is optional and left out when null.
     */
    private static Bundle push(String id, String display) {
        Bundle b = from("x");
        b.putString("id", id);
        if (display != null) b.putString("display", display);
        return b;
    }

    @Test
    public void routesPushesBySenderAndHoldsWakeLockUntilCompleted() {
        // A push from the sync sender starts SyncGcmIntentService wakefully: the latest wake lock
        // stays held until completeWakefulIntent is called with the started intent.
        assertEquals(Activity.RESULT_OK, receive(from("YOUR_SYNC_SENDER_ID")));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(new ComponentName(app, SyncGcmIntentService.class), started.getComponent());
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        assertTrue(WakeLockHelper.completeWakefulIntent(started));
        assertFalse(lock.isHeld());

        // A bundle with a "notification" key and no sender goes to NotificationGcmIntentService.
        Bundle fb = new Bundle();
        fb.putString("notification", "{}");
        assertEquals(Activity.RESULT_OK, receive(fb));
        assertEquals(NotificationGcmIntentService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        // A push from the default sender starts a service with the NEW_PUSH_NOTIFICATION action,
        // the FIREBASE origin id as its extra, and a recorded PushReceivedEvent.
        assertEquals(Activity.RESULT_OK, receive(from(app.getString(R.string.gcm_defaultSenderId))));
        started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("com.opera.android.gcm.NEW_PUSH_NOTIFICATION", started.getAction());
        assertEquals(PushOrigin.FIREBASE.id, started.getIntExtra("origin", -1));
        assertTrue(recorder.events.get(0) instanceof PushReceivedEvent);

        // For an unknown sender the code stays RESULT_CANCELED and no service is started.
        assertEquals(Activity.RESULT_CANCELED, receive(from("someone else")));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void firebasePushWithNotificationsOffIsCountedButNotStarted() {
        // With both notification settings at 0, a push from the default sender is still reported
        // as received, but it is neither accepted nor started.
        SettingsProvider.getSettingsManager().setInt("opera_notifications", 0);
        SettingsProvider.getSettingsManager().setInt("news_notifications", 0);
        recorder.events.clear();
        assertEquals(Activity.RESULT_CANCELED, receive(from(app.getString(R.string.gcm_defaultSenderId))));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertTrue(recorder.events.get(0) instanceof PushReceivedEvent);
    }

    @Test
    public void newPushIsShownAndInvalidPushIsDroppedAndReported() throws Exception {
        service.onHandleIntent(PushNotificationService.newPushIntent(app, push("7", null)));
        Notification n = shadowOf(nm).getNotification("push", 7);
        assertEquals("Hello", n.extras.getString(Notification.EXTRA_TITLE));
        // checkActivities(true) makes the shadow require a resolvable target when the content
        // intent starts an activity.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        n.contentIntent.send();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Uri.parse("https://example.com/a"), opened.getData());
        assertEquals(MiniActivity.class.getName(), app.getPackageManager().resolveActivity(opened, 0).activityInfo.name);

        recorder.events.clear();
        Bundle bad = push("8", null);
        // Without a url the push is dropped, so only push 7 stays posted, and the second recorded
        // event is a DISCARDED stat with INVALID_DATA.
        bad.remove("url");
        service.onHandleIntent(PushNotificationService.newPushIntent(app, bad));
        assertEquals(1, shadowOf(nm).size());
        NotificationStatBuilder.Stat discarded = (NotificationStatBuilder.Stat) recorder.events.get(1);
        assertEquals(NotifyChannel.DISCARDED, discarded.channel);
        assertEquals(DropReason.INVALID_DATA, discarded.dropReason);
    }

    @Test
    public void unlockedOnlyPushWaitsWhileLockedAndShowsOnShowPending() {
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        // Puts the keyguard into restricted input mode, which the service treats as a locked
        // device.
        shadowOf(keyguard).setinRestrictedInputMode(true);
        // Push 3 with display "unlocked" is held back while push 4 without it is shown; a new
        // store reads push 3 back, so the pending entry outlives the service call.
        service.onHandleIntent(PushNotificationService.newPushIntent(app, push("3", "unlocked")));
        service.onHandleIntent(PushNotificationService.newPushIntent(app, push("4", null)));
        assertNull(shadowOf(nm).getNotification("push", 3));
        assertNotNull(shadowOf(nm).getNotification("push", 4));
        PendingNotificationStore store = new PendingNotificationStore(app, new PushNotificationParser(app));
        assertEquals(3, store.getPending().get(0).id);

        // After unlocking, showPendingIntent posts the held push and empties the store.
        shadowOf(keyguard).setinRestrictedInputMode(false);
        service.onHandleIntent(PushNotificationService.showPendingIntent(app));
        assertNotNull(shadowOf(nm).getNotification("push", 3));
        assertTrue(store.getPending().isEmpty());
    }

    @Test
    public void removeAndRefreshGoThroughTheInternalReceiver() throws Exception {
        service.onHandleIntent(PushNotificationService.newPushIntent(app, push("5", null)));
        // The delete intent goes through the internal receiver, which starts the service with a
        // remove intent; handling that intent cancels notification 5 and leaves the wake lock
        // released.
        shadowOf(nm).getNotification("push", 5).deleteIntent.send();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent remove = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PushNotificationService.class.getName(), remove.getComponent().getClassName());
        service.onHandleIntent(remove);
        assertNull(shadowOf(nm).getNotification("push", 5));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        Bundle changed = push("5", null);
        changed.putString("text", "Changed");
        // refreshPushIntent is a broadcast; its receiver starts the service, which replaces the
        // notification that has the same id.
        app.sendBroadcast(PushNotificationService.refreshPushIntent(app, changed));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        service.onHandleIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertEquals("Changed", shadowOf(nm).getNotification("push", 5).extras.getString(Notification.EXTRA_TEXT));
    }
}
