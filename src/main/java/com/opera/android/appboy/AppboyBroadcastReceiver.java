/*
 * Handles broadcasts from the Appboy SDK, but only while the integration is enabled. For a
 * received push, the "t" and "a" texts are parsed, and each non-empty result is posted as a
 * PushTextEvent. The broadcast then goes through one chain of branches. A tracking push posts an
 * event. An opened notification launches the activity for its uri. An Appboy push without a
 * notification payload is handled in-app according to its "type" extra. Any other Appboy push only
 * records stats. The instance fields hold the broadcast being handled.
 */
package com.opera.android.appboy;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.opera.android.gcm.PushNotificationService;

import java.util.Map;

import unnamed.AppUtils;
import unnamed.AppboyPushUtils;
import unnamed.AppCore;
import unnamed.EventBus;
import unnamed.IntentUtils;
import unnamed.NotifyChannel;
import unnamed.NotifySurface;
import unnamed.PushTextEvent;
import unnamed.AppboyIntegration;
import unnamed.AppboyEngagementViewManager;
import unnamed.WakeLockHelper;
import unnamed.UriAction;
import unnamed.ErrorReporter;
import unnamed.PushOrigin;
import unnamed.PushTextParser;
import unnamed.TrackingPushEvent;
import unnamed.NotificationStatEvent;
import unnamed.NotificationActionCodes;
import unnamed.NotificationSourceCodes;
import unnamed.NotificationStatBuilder;
import unnamed.PushNotificationMode;
import unnamed.PushNotificationSettings;

/**
 * Use this as appboy's broadcast receiver.
 */
public class AppboyBroadcastReceiver extends WakeLockHelper {
    /**
     * Static, so the parser is created once and shared by every receiver instance.
     */
    private static PushTextParser pushTextParser;
    private String action = "";
    private String packageName = "";
    private Context context;
    private Intent intent;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!AppboyIntegration.isEnabled()) {
            return;
        }

        this.action = AppUtils.orEmpty(intent.getAction());
        this.packageName = context.getPackageName();
        this.context = context;
        this.intent = intent;

        // Appboy actions are prefixed with the app's package name.
        if (action.equals(packageName + ".intent.APPBOY_PUSH_RECEIVED")) {
            if (pushTextParser == null) {
                pushTextParser = PushTextParser.create();
            }
            String title = this.intent.getStringExtra("t");
            if (title != null) {
                Map<String, Integer> map = pushTextParser.parse(title);
                if (!map.isEmpty()) {
                    EventBus.post(new PushTextEvent(this, map));
                }
            }
            String alert = this.intent.getStringExtra("a");
            if (alert != null) {
                Map<String, Integer> map = pushTextParser.parse(alert);
                if (!map.isEmpty()) {
                    EventBus.post(new PushTextEvent(this, map));
                }
            }
        }

        // The received-push block above does not return, so a received push also goes through this
        // chain.
        if (AppboyPushUtils.isTrackingPush(intent.getExtras())) {
            EventBus.post(new TrackingPushEvent());
        } else if (action.equals(packageName + ".intent.APPBOY_NOTIFICATION_OPENED")) {
            IntentUtils.sanitize(this.intent);
            // With appboy_report_only set, the open is only reported and no activity starts.
            boolean shouldOpenApp = !this.intent.getBooleanExtra("appboy_report_only", false);

            if (shouldOpenApp) {
                Intent clickAction = null;
                String uri = this.intent.getStringExtra("uri");

                if (uri != null) {
                    // The uri is resolved together with the nested "extra" bundle; an unparsable
                    // uri starts nothing.
                    UriAction uriAction = AppUtils.parseUriAction(uri, getExtrasBundle(this.intent));
                    if (uriAction != null) {
                        clickAction = uriAction.createIntent(this.context);
                    }
                }
                if (clickAction != null) {
                    context.startActivity(clickAction);
                }
            }
        } else {
            // Becomes true only for an Appboy push that has no notification payload.
            boolean handleByVegas = false;

            if (AppboyPushUtils.isAppboyPush(context, intent)) {
                IntentUtils.sanitize(intent);
                if (!AppboyPushUtils.hasNotificationPayload(intent)) {
                    handleByVegas = true;
                }
            }

            if (handleByVegas) {
                Bundle extras = getExtrasBundle(intent);
                // Without the nested extras, the push is reported with its full intent URI and
                // dropped.
                if (extras == null) {
                    ErrorReporter.report("Bad data appboy", intent.toUri(Intent.URI_INTENT_SCHEME));
                    return;
                }

                String appboyTypeString = extras.getString("type");
                if (appboyTypeString == null) {
                    // obvious push notification
                    if (PushNotificationSettings.getMode() != PushNotificationMode.None) {
                        // add appboy extras to be 100% sure that we got everything
                        extras.putAll(intent.getExtras());
                        Bundle pushBundle = AppUtils.toPushBundle(extras);
                        // Tags the push so the push service can tell it came from Appboy.
                        pushBundle.putInt("origin", PushOrigin.APPBOY.id);
                        Intent pushIntent = PushNotificationService.newPushIntent(context, pushBundle);
                        WakeLockHelper.startWakefulService(context, pushIntent);
                    }
                } else if (appboyTypeString.equals("engagement_card")) {
                    // engagement card payload
                    AppboyEngagementViewManager appboyEngagementViewManager = AppCore.getAppboyEngagementViewManager();
                    // Keeps the broadcast alive after onReceive returns; the result passes to the
                    // task, which has to finish it.
                    PendingResult result = goAsync();

                    AppboyEngagementViewManager.EngagementUpdateTask task =
                            appboyEngagementViewManager.new EngagementUpdateTask(extras, result);
                    // The serial executor runs card updates and deletes one after another, in
                    // arrival order.
                    task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                } else if (appboyTypeString.equals("engagement_card_operation")) {
                    // some kind of appboy engagement card operation
                    AppboyEngagementViewManager appboyEngagementViewManager = AppCore.getAppboyEngagementViewManager();
                    // Every path below finishes this result exactly once: the early return, the
                    // delete task, or the finish at the end.
                    PendingResult result = goAsync();

                    String operation = extras.getString("operation");
                    if ("delete".equals(operation)) {
                        String cardId = extras.getString("card_id");
                        if (!TextUtils.isEmpty(cardId)) {
                            // do delete operation
                            if (appboyEngagementViewManager.cardShown &&
                                    (appboyEngagementViewManager.currentCard == null ||
                                            !appboyEngagementViewManager.currentCard.isValid() ||
                                            !cardId.equals(appboyEngagementViewManager.currentCard.id)))
                            {
                                result.finish();
                                return;
                            }
                            AppboyEngagementViewManager.EngagementDeleteTask task =
                                    appboyEngagementViewManager
                                            .new EngagementDeleteTask(cardId, result);
                            task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                            return;
                        }
                    }

                    // not delete operation, just finish
                    result.finish();
                }
            } else if (AppboyPushUtils.isAppboyPush(context, intent)) {
                // the notification is shown by appboy itself, only record the stats
                EventBus.post(
                        new NotificationStatEvent(
                                NotificationSourceCodes.APPBOY,
                                NotificationActionCodes.RECEIVED
                        )
                );

                EventBus.post(
                        new NotificationStatBuilder(
                                NotifyChannel.APPBOY,
                                NotifySurface.NOTIFICATION
                        ).event
                );
            }
        }
    }

    /**
     * Sanitizes the intent and returns its nested "extra" bundle, or null when the intent has no
     * extras.
     */
    private static Bundle getExtrasBundle(Intent intent) {
        IntentUtils.sanitize(intent);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            return extras.getBundle("extra");
        }
        return null;
    }
}
