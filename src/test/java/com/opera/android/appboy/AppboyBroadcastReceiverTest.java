/*
 * Robolectric tests of the app's Appboy push handling. Each test sends broadcasts into the
 * application and checks what follows: objects the recorder collects from the EventBus, services
 * and activities the shadow application records as started, the engagement card manager's fields,
 * and ErrorReporter log lines. Both sending helpers idle the main looper after broadcasting, so
 * receivers have run before a test asserts. The recorder is registered in setUp, before any
 * broadcast, so it can see events from a test's first send.
 */
package com.opera.android.appboy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.opera.android.MiniActivity;
import com.opera.android.gcm.PushNotificationService;

import org.junit.Before;
import com.opera.android.OperaMiniApplicationTest.Recorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppCore;
import unnamed.AppboyEngagementViewManager;
import unnamed.PushOrigin;
import unnamed.PushTextEvent;
import unnamed.EventBus;
import unnamed.TrackingPushEvent;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppboyBroadcastReceiverTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
    /**
     * Collects what the bus hands it into its events list, in arrival order; events() reads that
     * list.
     */
    private final Recorder recorder = new Recorder();
    private final String pkg = app.getPackageName();

    @Before
    public void setUp() {
        EventBus.register(recorder);
    }

    /** A push from the Appboy sender as GCM delivers it, through GcmBroadcastReceiver. */
    private void gcm(Bundle extras) {
        // Together with the _ab flag, this sender field gives the push the form that the receivers
        // take as coming from the Appboy sender.
        extras.putString("from", "YOUR_APPBOY_SENDER_ID");
        extras.putString("_ab", "true");
        // Ordered broadcast with no permission, no result receiver and initial result
        // RESULT_CANCELED, the way GCM delivers a push.
        app.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(extras), null,
                null, null, Activity.RESULT_CANCELED, null, null);
        // Receivers run on the main looper, so idling it makes them finish before the caller's
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void send(Intent intent) {
        // setPackage limits delivery to receivers in this app.
        app.sendBroadcast(intent.setPackage(pkg));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T> List<T> events(Class<T> type) {
        List<T> found = new ArrayList<>();
        // isInstance also accepts subclasses of type, and posting order is kept.
        for (Object e : recorder.events) if (type.isInstance(e)) found.add(type.cast(e));
        return found;
    }

    @Test
    public void notificationPushReachesTheSdkAndPostsItsWords() {
        Bundle push = new Bundle();
        push.putString("t", "Big sale");
        push.putString("a", "Sale sale today");
        gcm(push);
        List<PushTextEvent> texts = events(PushTextEvent.class);
        // One PushTextEvent is posted for each text field. The second one is for "Sale sale
        // today", where "Sale" and "sale" both count under the key "sale", giving 2.
        assertEquals(2, texts.size());
        assertEquals(Integer.valueOf(2), texts.get(1).words.get("sale"));
        // A notification push starts no service, unlike the data push in
        // dataPushStartsPushServiceWithAppboyOrigin.
        assertNull(shadowApp.getNextStartedService());

        Bundle extra = new Bundle();
        extra.putString("appboy_uninstall_tracking", "true");
        // The uninstall-tracking flag sits inside the nested "extra" bundle, not on the intent
        // itself.
        send(new Intent(pkg + ".intent.APPBOY_PUSH_RECEIVED").putExtra("extra", extra));
        assertEquals(1, events(TrackingPushEvent.class).size());
    }

    @Test
    public void openedNotificationStartsItsUriUnlessReportOnly() {
        // With activity checking on, starting an intent that no activity resolves fails, so the
        // start recorded below must be resolvable.
        shadowApp.checkActivities(true);
        send(new Intent(pkg + ".intent.APPBOY_NOTIFICATION_OPENED").putExtra("uri", "https://example.com/x")
                .putExtra("appboy_report_only", true));
        // The report-only flag suppresses opening the uri.
        assertNull(shadowApp.getNextStartedActivity());
        send(new Intent(pkg + ".intent.APPBOY_NOTIFICATION_OPENED").putExtra("uri", "https://shop.example.com/deals?id=5"));
        Intent opened = shadowApp.getNextStartedActivity();
        assertEquals(Uri.parse("https://shop.example.com/deals?id=5"), opened.getData());
        // The opened uri resolves to MiniActivity in this app.
        assertEquals(MiniActivity.class.getName(), app.getPackageManager().resolveActivity(opened, 0).activityInfo.name);
    }

    @Test
    public void dataPushStartsPushServiceWithAppboyOrigin() {
        Bundle push = new Bundle();
        // A push carrying a JSON "extra" takes the data path; its title becomes the service
        // intent's title extra.
        push.putString("extra", "{\"title\":\"Hi\",\"text\":\"There\",\"url\":\"https://example.com/\"}");
        gcm(push);
        Intent started = shadowApp.getNextStartedService();
        assertEquals(PushNotificationService.class.getName(), started.getComponent().getClassName());
        // The default of -1 makes a missing origin extra fail the check.
        assertEquals(PushOrigin.APPBOY.id, started.getIntExtra("origin", -1));
        assertEquals("Hi", started.getStringExtra("title"));
    }

    @Test
    public void deleteOfShownCardRunsTheTaskAndPushWithoutExtraIsReported() throws Exception {
        AppboyEngagementViewManager cards = AppCore.getAppboyEngagementViewManager();
        Bundle card = new Bundle();
        card.putString("type", "engagement_card");
        card.putString("card_id", "c1");
        send(new Intent(pkg + ".intent.APPBOY_PUSH_RECEIVED").putExtra("_ab", "true").putExtra("extra", card));
        // The card is applied off the test thread, so this polls every 20 ms, up to 100 times
        // (about two seconds).
        for (int i = 0; i < 100 && cards.currentCard == null; i++) Thread.sleep(20);
        assertEquals("c1", cards.currentCard.id);

        // Marks the card as on screen so that the delete below takes the shown-card path.
        cards.cardShown = true;
        Bundle delete = new Bundle();
        delete.putString("type", "engagement_card_operation");
        delete.putString("operation", "delete");
        delete.putString("card_id", "c1");
        send(new Intent(pkg + ".intent.APPBOY_PUSH_RECEIVED").putExtra("_ab", "true").putExtra("extra", delete));
        // The task clears the card before cardShown, so waiting on cardShown sees both.
        for (int i = 0; i < 100 && cards.cardShown; i++) Thread.sleep(20);
        assertNull(cards.currentCard);
        assertFalse(cards.cardShown);

        // A push flagged _ab but with no "extra" bundle writes exactly one log line under the
        // ErrorReporter tag.
        send(new Intent(pkg + ".intent.APPBOY_PUSH_RECEIVED").putExtra("_ab", "true"));
        assertEquals(1, ShadowLog.getLogsForTag("ErrorReporter").size());
    }
}
