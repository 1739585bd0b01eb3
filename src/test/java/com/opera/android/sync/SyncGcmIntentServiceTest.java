/*
 * Feeds the GCM intent service one intent with an invalidation payload for each of two message
 * types, started the way a wakeful start delivers it. The test then watches both the EventBus and
 * the wake lock.
 */
package com.opera.android.sync;

import android.content.Intent;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.List;

import unnamed.EventBus;
import unnamed.Subscribe;
import unnamed.SyncInvalidationHandler;
import unnamed.WakeLockHelper;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SyncGcmIntentServiceTest {
    /**
     * Collects the data of each InvalidationEvent it receives.
     */
    public static class Recorder {
        public final List<String> invalidations = new ArrayList<>();

        @Subscribe
        public void on(SyncInvalidationHandler.InvalidationEvent event) {
            invalidations.add(event.data);
        }
    }

    @Test
    public void handsInvalidationOnAndAlwaysReleasesTheWakeLock() {
        Recorder recorder = new Recorder();
        EventBus.register(recorder);
        SyncGcmIntentService service = Robolectric.buildService(SyncGcmIntentService.class).create().get();
        // A null message type and deleted_messages are tried in turn, with the same bookmarks
        // payload.
        for (String type : new String[] {null, "deleted_messages"}) {
            Intent intent = new Intent().setClass(RuntimeEnvironment.getApplication(), SyncGcmIntentService.class)
                    .putExtra("invalidation", "bookmarks").putExtra("message_type", type);
            WakeLockHelper.startWakefulService(RuntimeEnvironment.getApplication(), intent);
            PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
            // Handled directly on the test thread; on both passes the wake lock taken by the
            // wakeful start must be released afterwards.
            service.onHandleIntent(intent);
            assertFalse(lock.isHeld());
        }
        // Only one bookmarks entry arrives, so only one of the two intents is passed on as an
        // invalidation.
        assertEquals(List.of("bookmarks"), recorder.invalidations);
    }
}
