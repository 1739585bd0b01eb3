/*
 * Points the stats uploader at a local server, tracks event 7 once and sends the receiver an empty
 * intent. Shutting down the app executor and waiting for it lets the upload finish before the
 * server stops. The first request's JSON body must then count key 7 once.
 */
package com.opera.mini.android;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import stubs.LoopbackServer;
import unnamed.Analytics;
import unnamed.AppCore;
import unnamed.OspStatsUploader;
import unnamed.PrefsFile;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class GoogleAnalyticsReceiverTest {
    @Test
    public void anyBroadcastDispatchesTheTrackedEvents() throws Exception {
        LoopbackServer server = new LoopbackServer();
        AppCore.getPreferences(PrefsFile.OSP_STATS).edit()
                .putString(OspStatsUploader.PREF_URL, server.baseUrl() + "/stats").commit();
        Analytics.track(7);
        new GoogleAnalyticsReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent());
        AppCore.getExecutor().shutdown();
        assertTrue(AppCore.getExecutor().awaitTermination(10, TimeUnit.SECONDS));
        server.stop();
        assertEquals(1, new JSONObject(server.received().get(0).bodyText()).getInt("7"));
    }
}
