/*
 * Checks that the messaging service stores a new push token in the push-notifications preferences,
 * ignores an empty token so that the stored one survives, and writes exactly one log entry under
 * the PushErrorLog tag when a message fails to send.
 */
package com.opera.android.firebase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import unnamed.AppCore;
import unnamed.PrefsFile;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class OperaFirebaseMessagingServiceTest {
    @Test
    public void newTokenIsKeptAndEmptyOneIgnored() {
        OperaFirebaseMessagingService service = Robolectric.buildService(OperaFirebaseMessagingService.class).create().get();
        service.onNewToken("tok");
        service.onNewToken("");
        assertEquals("tok", AppCore.getPreferences(PrefsFile.PUSH_NOTIFICATIONS).getString("push_token", null));
        service.onSendError("m1", new Exception("lost"));
        assertEquals(1, ShadowLog.getLogsForTag("PushErrorLog").size());
    }
}
