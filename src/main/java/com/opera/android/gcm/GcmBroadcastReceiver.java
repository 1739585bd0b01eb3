/*
 * Routes push broadcasts by the sender id in the "from" extra, after sanitizing the intent. Sync
 * and notification pushes are sent to their intent services by retargeting this same intent.
 * Appboy pushes are passed synchronously to the library receiver. Pushes from the sender stored in
 * resources are copied into a new-push intent for PushNotificationService. Each accepted push is
 * started with startWakeful and marks the broadcast RESULT_OK; unmatched or disabled pushes leave
 * the result code unchanged.
 */
package com.opera.android.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.appboy.AppboyGcmReceiver;
import com.opera.android.notifications.NotificationGcmIntentService;
import com.opera.android.settings.SettingsManager;
import com.opera.android.sync.SyncGcmIntentService;

import unnamed.AppCore;
import unnamed.AppUtils;
import unnamed.AppboyNotifications;
import unnamed.AppboyPushUtils;
import unnamed.AppboyIntegration;
import unnamed.EventBus;
import unnamed.IntentUtils;
import unnamed.OperaNotificationFactory;
import unnamed.PushOrigin;
import unnamed.PushProvider;
import unnamed.PushReceivedEvent;
import unnamed.WakeLockHelper;

public class GcmBroadcastReceiver extends WakeLockHelper {
    @Override
    public void onReceive(Context context, Intent intent) {
        IntentUtils.sanitize(intent);
        Bundle extras = intent.getExtras();
        // A broadcast with no extras, or with empty extras, cannot be routed, so it is ignored and
        // gets no result code.
        if (extras == null || extras.isEmpty()) return;

        String from = extras.getString("from");
        // This stays null in the Appboy and resource-sender branches, which return early, and for
        // unknown senders, so only sync and notification pushes reach the dispatch at the end.
        Class service = null;
        if ("YOUR_SYNC_SENDER_ID".equals(from)) {
            service = SyncGcmIntentService.class;
        }

        else if (AppboyIntegration.isEnabled() && ("YOUR_APPBOY_SENDER_ID".equals(from)
                || (TextUtils.isEmpty(from) && AppboyPushUtils.isAppboyPush(context, intent)))) {
            boolean enabled;
            // Pushes that carry a visible notification follow the notifications setting. Data-only
            // pushes follow the push setting, except uninstall-tracking pushes, which are always
            // delivered and never posted as received.
            if (AppboyPushUtils.hasNotificationPayload(intent)) {
                enabled = SettingsManager.getInstance().getBoolean("opera_notifications");
            } else {
                String extra = extras.getString("extra");
                boolean isSilentPush = extra != null &&
                        extra.contains("\"appboy_uninstall_tracking\"");
                if (!isSilentPush) EventBus.post(new PushReceivedEvent(PushProvider.APPBOY));
                enabled = isSilentPush || SettingsManager.getInstance().isPushEnabled();
            }

            if (enabled) {
                // The notification factory is installed once, before the library receiver builds
                // any notification.
                if (AppboyNotifications.getFactory() == null) AppboyNotifications.setFactory(new OperaNotificationFactory());
                new AppboyGcmReceiver().onReceive(context, intent);
                setResultCode(Activity.RESULT_OK);
            }
            return;
        }

        else if ("YOUR_NOTIFICATIONS_SENDER_ID".equals(from) ||
                (TextUtils.isEmpty(from) && NotificationGcmIntentService.hasNotificationPayload(intent))) {
            service = NotificationGcmIntentService.class;
        }

        // sender id stored in the app resources
        else if (AppCore.getContext().getResources().getString(2131297177).equals(from)) {
            EventBus.post(new PushReceivedEvent(PushProvider.FIREBASE));
            if (SettingsManager.getInstance().isPushEnabled()) {
                // The origin is added to a copy, so the received extras stay unchanged;
                // PushNotificationService reads EXTRA_ORIGIN back when it classifies an invalid
                // payload.
                Bundle push = AppUtils.copyBundle(extras);
                push.putInt(PushNotificationService.EXTRA_ORIGIN, PushOrigin.FIREBASE.id);
                Intent newPushIntent = PushNotificationService.newPushIntent(context, push);
                startWakeful(context, newPushIntent);
                setResultCode(Activity.RESULT_OK);
            }
            return;
        }

        if (service != null) {
            // The original intent keeps its extras and is retargeted at the chosen service inside
            // this package.
            ComponentName cn = new ComponentName(context.getPackageName(), service.getName());
            startWakeful(context, intent.setComponent(cn));
            setResultCode(Activity.RESULT_OK);
        }
    }
}
