/*
 * Uploads the push token and the log token from PushInit and records each upload that succeeds.
 * startUpload sends the upload action wakefully. When online, onHandleIntent cancels any pending
 * retry alarm, posts one request for each non-empty token to the UI thread, and blocks the worker
 * until every callback arrives or 30 seconds pass. When offline and the intent asks to wait, it
 * registers a network listener that restarts the upload once online. scheduleAlarm sets a one-off
 * alarm whose action starts an upload that waits for the network.
 */
package com.opera.android.news.newsfeed.internal;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import unnamed.AppCore;
import unnamed.NetworkState;
import unnamed.NetworkStateListener;
import unnamed.PushInit;
import unnamed.ResultCallback;
import unnamed.UiThread;
import unnamed.UploadRequest;
import unnamed.WakeLockHelper;

public class NewsPushUploaderService extends IntentService {

    private static final String TAG = NewsPushUploaderService.class.getSimpleName();

    private static final String ACTION_UPLOAD =
            "com.opera.android.news.newsfeed.internal.NewsPushUploaderService.UPLOAD";

    private static final String ACTION_ALARM_UPLOAD =
            "com.opera.android.news.newsfeed.internal.NewsPushUploaderService.ALARM_UPLOAD";

    private static final String EXTRA_WAIT_FOR_NETWORK_CONNECTED = "wait_for_network_connected";

    public NewsPushUploaderService() {
        super("news-push-upload");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent returns before completeWakefulIntent, since there is nothing to complete.
        if (intent == null)
            return;

        if (ACTION_UPLOAD.equals(intent.getAction())) {
            if (AppCore.getNetworkManager().getState().isOnline()) {
                // The alarm is cancelled because this upload takes its place; the lookup returns
                // null when no alarm is pending.
                PendingIntent pendingIntent = getAlarmPendingIntent(this);
                if (null != pendingIntent) {
                    AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                    alarmManager.cancel(pendingIntent);
                    pendingIntent.cancel();
                }
                // A single start time, taken before either request, is recorded for both uploads.
                long requestStartTime = SystemClock.elapsedRealtime();
                String token = PushInit.getToken();
                String logToken = PushInit.getLogToken();
                boolean pushIdExists = !TextUtils.isEmpty(token);
                boolean logIdExists = !TextUtils.isEmpty(logToken);
                // The count equals the number of tokens to send: 0, 1 or 2. With both tokens empty
                // it is 0, and the await returns at once.
                final CountDownLatch latch = new CountDownLatch((pushIdExists ? 1 : 0) +
                        (logIdExists ? 1 : 0));

                if (pushIdExists) {
                    ResultCallback<Boolean> callback = new ResultCallback<Boolean>() {
                        @Override
                        public void onResult(Boolean success) {
                            // Counting down for failure as well as success keeps a failed request
                            // from holding the worker for the whole timeout.
                            latch.countDown();
                            if (success) {
                                PushInit.recordUpload(token, requestStartTime);
                            }
                        }
                    };
                    // The request is enqueued on the UI thread while this worker thread waits on
                    // the latch.
                    UiThread.post(new Runnable() {
                        @Override
                        public void run() {
                            AppCore.getRequestManager().enqueue(
                                    new UploadRequest("https://push.example/token", token,
                                            callback));
                        }
                    });
                }
                if (logIdExists) {
                    ResultCallback<Boolean> logCallback = new ResultCallback<Boolean>() {
                        @Override
                        public void onResult(Boolean success) {
                            latch.countDown();
                            if (success) {
                                PushInit.recordLogUpload(logToken, requestStartTime);
                            }
                        }
                    };
                    UiThread.post(new Runnable() {
                        @Override
                        public void run() {
                            AppCore.getRequestManager().enqueue(
                                    new UploadRequest("https://push.example/log", logToken,
                                            logCallback));
                        }
                    });
                }
                try {
                    // After 30 seconds, or on interrupt, the worker stops waiting. Callbacks that
                    // arrive later still record their uploads.
                    latch.await(30, TimeUnit.SECONDS);
                } catch (InterruptedException e) { /* Ignored */ }
            } else if (intent.getBooleanExtra(EXTRA_WAIT_FOR_NETWORK_CONNECTED, false)) {
                // On the first online event the listener removes itself and starts an upload with
                // waiting off, so that run adds no new listener if it finds itself offline again.
                AppCore.getNetworkManager().addListener(new NetworkStateListener() {
                    @Override
                    public void onNetworkStateChanged(NetworkState state) {
                        if (state.isOnline()) {
                            AppCore.getNetworkManager().removeListener(this);
                            startUpload(NewsPushUploaderService.this, false);
                        }
                    }
                });
            }
        } else if (ACTION_ALARM_UPLOAD.equals(intent.getAction())) {
            // An alarm restarts the upload with waiting on.
            startUpload(this, true);
        }
        WakeLockHelper.completeWakefulIntent(intent);
    }

    private static Intent createAlarmIntent(Context context) {
        return new Intent(ACTION_ALARM_UPLOAD)
                .setClass(context, NewsPushUploaderService.class);
    }

    /**
     * FLAG_NO_CREATE makes this a lookup that returns null when no matching alarm intent exists.
     * Both the upload path and scheduleAlarm use it to detect a pending alarm.
     */
    private static PendingIntent getAlarmPendingIntent(Context context) {
        return PendingIntent.getService(context, 0,
                createAlarmIntent(context), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Starts an upload, waiting for a network connection if there is none.
     */
    public static void uploadWhenConnected(Context context) {
        startUpload(context, true);
    }

    private static void startUpload(Context context, boolean waitNetwork) {
        WakeLockHelper.startWakefulService(context,
                new Intent(ACTION_UPLOAD)
                        .setClass(context, NewsPushUploaderService.class)
                        .putExtra(EXTRA_WAIT_FOR_NETWORK_CONNECTED, waitNetwork));
    }

    public static void scheduleAlarm(Context context, long timeout) {
        // An alarm is set only when none is pending, so a second call before it fires keeps the
        // first deadline.
        if (null == getAlarmPendingIntent(context)) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
            final PendingIntent pendingIntent =
                    PendingIntent.getService(context, 0, createAlarmIntent(context),
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // The timeout is in milliseconds on the elapsed-realtime clock, which does not wake
            // the device. Example: a timeout of 60000 fires about a minute later.
            alarmManager.set(AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + timeout, pendingIntent);
        }
    }
}
