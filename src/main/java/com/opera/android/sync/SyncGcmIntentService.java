/*
 * Handles each incoming GCM intent on the IntentService worker thread. Messages of type "gcm" with
 * non-empty extras pass their "invalidation" extra to SyncInvalidationHandler, and every other
 * intent is dropped. GcmBroadcastReceiver.completeWakefulIntent is called afterwards in every
 * case.
 */
package com.opera.android.sync;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.opera.android.gcm.GcmBroadcastReceiver;

import unnamed.GcmMessageHelper;
import unnamed.SyncInvalidationHandler;

public class SyncGcmIntentService extends IntentService {
    public SyncGcmIntentService() {
        super("SyncService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();

        // The helper is initialised with this service before the message type is read from the
        // intent.
        GcmMessageHelper.init(this);
        String messageType = GcmMessageHelper.getMessageType(intent);

        if (extras != null && !extras.isEmpty() && !"send_error".equals(messageType) &&
                "gcm".equals(messageType)) {
            String invalidationData = extras.getString("invalidation");
            SyncInvalidationHandler.handleInvalidation(this, invalidationData);
        }

        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
}
