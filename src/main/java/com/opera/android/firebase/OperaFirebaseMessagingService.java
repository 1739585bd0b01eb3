/*
 * Forwards Firebase Cloud Messaging callbacks to PushInit after the superclass has handled them: a
 * non-empty new registration token goes to PushInit.update, and a non-empty message id from a
 * failed send goes to PushInit.onSendError.
 */
package com.opera.android.firebase;

import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;

import unnamed.PushInit;

public class OperaFirebaseMessagingService extends FirebaseMessagingService {
    private static final String tag = OperaFirebaseMessagingService.class.getSimpleName();

    @Override
    public final void onNewToken(String token) {
        super.onNewToken(token);
        if (!TextUtils.isEmpty(token)) PushInit.update(token);
    }

    @Override
    public final void onSendError(String msgId, Exception e) {
        super.onSendError(msgId, e);
        if (!TextUtils.isEmpty(msgId)) PushInit.onSendError(msgId);
    }
}
