/*
 * Turns pushed message payloads into a single system notification and handles that notification's
 * open, delete and bar-button intents. A push is parsed, deduplicated by its ID against a
 * persisted ten-entry LRU, matched to the logged-in user, and posted with an optional downloaded
 * large icon. Preferences shared across intents hold the active notification ID, which later
 * pushes with that ID treat as an update. When an image is still downloading, the message is
 * abandoned and its ID forgotten, so the same intent, returning with the image path, is processed
 * again.
 */
package com.opera.android.notifications;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.LruCache;

import com.opera.android.gcm.GcmBroadcastReceiver;
import com.opera.android.MiniActivity;
import com.opera.android.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppCore;
import unnamed.AppUtils;
import unnamed.BitmapUtils;
import unnamed.EventBus;
import unnamed.ErrorReporter;
import unnamed.FbBarManager;
import unnamed.GcmMessageHelper;
import unnamed.NotificationActionCodes;
import unnamed.NotificationBuilder;
import unnamed.NotificationSourceCodes;
import unnamed.NotificationStatBuilder;
import unnamed.NotificationStatEvent;
import unnamed.NotifyChannel;
import unnamed.NotifySurface;
import unnamed.PrefsFile;
import unnamed.PushInit;
import unnamed.UriQueryUtils;

public class NotificationGcmIntentService extends IntentService {
    /**
     * Holds up to ten recently seen push IDs, each stored as both key and value, for duplicate
     * detection. It is created lazily and restored from, then saved to, the "dup" preference.
     */
    private LruCache<String, String> recentIds;

    public NotificationGcmIntentService() {
        super("NotificationService");
        // With redelivery, an intent whose handling is cut short by the process being killed is
        // delivered again, so handlers must tolerate repeats.
        setIntentRedelivery(true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Push setup runs once per service instance, before any intent is handled.
        PushInit.init();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        Context context = getApplicationContext();

        if ("opera.notification.show".equals(intent.getAction())) {
            // Opening clears the active ID, so the next push is posted as a new notification
            // rather than an update.
            getPrefs().edit().remove("active_notification_id").apply();

            AppCore.ensureInit();
            Intent target = new Intent(context, MiniActivity.class);
            target.setData(intent.getData());
            target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            target.putExtra("opera_notification_id", "facebook");
            startActivity(target);

            long delay = 0;
            // register stats...
            if (intent.hasExtra("com.opera.android.TIMESTAMP")) {
                // Both values are uptime clocks. A notification built at 5,000 ms and opened at
                // 65,000 ms gives a 60,000 ms delay; without the extra, the delay stays 0.
                delay = SystemClock.uptimeMillis()
                        - intent.getLongExtra("com.opera.android.TIMESTAMP", 0);
            }
            EventBus.postAsync(new NotificationStatEvent(NotificationSourceCodes.OPENED,
                    NotificationActionCodes.ACTION_DEFAULT, delay));
            EventBus.postAsync(new NotificationStatBuilder(NotifyChannel.SHOWN, NotifySurface.DEFAULT)
                    .type(intent.getStringExtra("type"))
                    .timestamp(delay)
                    .event);
            FbBarManager.onOpened(context, intent.getStringExtra("type"));
        } else if ("opera.notification.deleted".equals(intent.getAction())) {
            // Swiping the notification away also clears the active ID.
            getPrefs().edit().remove("active_notification_id").apply();
        } else if ("notification.bar.button.click".equals(intent.getAction())) {
            FbBarManager.handleButtonClick(context, intent);
        } else {
            // Restoring persisted IDs lets duplicates be caught across process restarts.
            if (recentIds == null) {
                recentIds = new LruCache<>(10);
                loadDuplicateIds();
            }

            Bundle extras = intent.getExtras();
            GcmMessageHelper.init(this);
            String messageType = GcmMessageHelper.getMessageType(intent);
            // Empty extras and send_error messages skip parsing but still reach the wake-lock
            // release below.
            if (extras != null && !extras.isEmpty() && !"send_error".equals(messageType)) {
                if ("gcm".equals(messageType)) {
                    String payload = extras.getString("notification");
                    if (payload != null) {
                        // The label lets the image-wait path skip posting while still saving the
                        // duplicate list after the try.
                        handle:
                        try {
                            context = getApplicationContext();
                            JSONObject processedPayload = new JSONObject(payload);
                            SharedPreferences prefs = getPrefs();
                            String activeId = prefs.getString("active_notification_id", "");
                            String pushId = processedPayload.getString("PushNotifID");
                            boolean sameId = pushId.equals(activeId);
                            // LruCache.put returns the previous value, so null means the ID is
                            // new, and it is recorded. An ID equal to the active one skips put and
                            // is reposted as an update. Example: with "A" active, "A" passes; a
                            // previously seen "B" is dropped.
                            if (sameId || recentIds.put(pushId, pushId) == null) {
                                long itemTarget = processedPayload.getLong("target_uid");
                                String notificationType = processedPayload.getString("type");
                                // System messages must carry target 0 and all other types a
                                // non-zero target. A system message with target 42, or another
                                // type with 0, is dropped.
                                boolean targetMatchesType = "system_msg_opr".equals(notificationType) ? itemTarget == 0 : itemTarget != 0;
                                if (targetMatchesType) {
                                    AppCore.getPrefs(PrefsFile.FACEBOOK_NOTIFICATIONS)
                                            .edit().putLong("last_message_time", System.currentTimeMillis()).apply();

                                    // see if the notification is for the active user
                                    boolean containsFacebookUser = false;
                                    // Target 0 reaches any logged-in user, while any other target
                                    // must equal the current user's ID. When nobody is logged in,
                                    // only the bar hears about the message.
                                    if (AppUtils.isLoggedIn()) {
                                        if (itemTarget == 0) {
                                            containsFacebookUser = true;
                                        } else {
                                            long uid = AppUtils.getCurrentUserId();
                                            containsFacebookUser = uid == itemTarget;
                                        }
                                    }

                                    if (!containsFacebookUser) {
                                        FbBarManager.onReceived(context, notificationType, null);
                                    } else {
                                        // The payload time is in seconds, so 12 becomes 12,000 ms.
                                        long timestamp = DateUtils.SECOND_IN_MILLIS * processedPayload.getLong("time");
                                        // A relative href is resolved against the site root.
                                        Uri target = UriQueryUtils.resolve(
                                                "https://m.facebook.com/", Uri.parse(processedPayload.getString("href")));

                                        // prepare images bundled with the payload...
                                        String imageName = processedPayload.getString("atm");
                                        String largePicturePath = null;
                                        if (!TextUtils.isEmpty(imageName)) {
                                            // Null means a download was just requested; removing
                                            // the ID lets this message, returning with the path,
                                            // pass the duplicate check. An empty path, from a
                                            // failed or timed-out download, continues without a
                                            // large icon.
                                            largePicturePath = FacebookThumbnailDownloader.getThumbnailPath(this, intent, imageName);
                                            if (largePicturePath == null) {
                                                recentIds.remove(pushId);
                                                break handle;
                                            }
                                        }

                                        // Statistics and the bar are informed only on first
                                        // posting; updates to the active notification skip them.
                                        if (!sameId) {
                                            EventBus.postAsync(new NotificationStatEvent(NotificationSourceCodes.RECEIVED,
                                                    NotificationActionCodes.ACTION_DEFAULT));
                                            EventBus.postAsync(new NotificationStatBuilder(NotifyChannel.RECEIVED, NotifySurface.DEFAULT)
                                                    .type(notificationType).event);
                                            FbBarManager.onReceived(context, notificationType, largePicturePath);
                                        }

                                        boolean wasEmptyId = TextUtils.isEmpty(activeId);
                                        Intent launchIntent = new Intent(context, NotificationGcmIntentService.class);
                                        // The uptime is stored so the open handler can compute the
                                        // delay.
                                        launchIntent.putExtra("com.opera.android.TIMESTAMP", SystemClock.uptimeMillis());
                                        launchIntent.putExtra("type", notificationType);
                                        launchIntent.setAction("opera.notification.show");
                                        launchIntent.setData(target);
                                        // FLAG_IMMUTABLE stops the holder from filling in extras,
                                        // and ONE_SHOT lets the intent fire only once.
                                        PendingIntent pendingIntent = PendingIntent.getService(
                                                context, 0, launchIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

                                        Intent onDeleteIntent = new Intent(context, NotificationGcmIntentService.class);
                                        onDeleteIntent.setAction("opera.notification.deleted");
                                        PendingIntent onDelete = PendingIntent.getService(context, 0, onDeleteIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

                                        NotificationBuilder builder = new NotificationBuilder(context);
                                        if (!sameId) {
                                            // Priority is set only for new IDs: LOW when no
                                            // notification is active, MAX when another is active.
                                            // Updates keep the builder's default.
                                            builder.setPriority(wasEmptyId ? Notification.PRIORITY_LOW : Notification.PRIORITY_MAX);
                                        }

                                        builder.setSmallIcon(R.drawable.ic_stat_fb);
                                        builder.category = Notification.CATEGORY_SOCIAL;
                                        builder.setContentTitle(context.getString(R.string.facebook_notification,
                                                        context.getString(R.string.name_facebook)));
                                        builder.contentIntent = pendingIntent;
                                        builder.setDeleteIntent(onDelete)
                                                .setContentText(processedPayload.getString("message"))
                                                .setAutoCancel(true)
                                                .setWhen(timestamp);

                                        // set the sizing for the GCM larger image...
                                        if (!TextUtils.isEmpty(largePicturePath)) {
                                            BitmapFactory.Options options = new BitmapFactory.Options();
                                            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                            // A failed decode returns null and leaves the
                                            // notification without a large icon. If scaling
                                            // returns null, the full-size bitmap is used.
                                            Bitmap bitmap = BitmapFactory.decodeFile(largePicturePath, options);
                                            if (bitmap != null) {
                                                // scale down to the notification's large icon size
                                                Bitmap scaledDown = BitmapUtils.scaleBitmap(bitmap,
                                                        getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width),
                                                        getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_height));
                                                if (scaledDown != null) {
                                                    bitmap = scaledDown;
                                                }
                                                builder.largeIcon = bitmap;
                                            }
                                        }

                                        // The ID is recorded before posting, so it counts as
                                        // active even if notify throws.
                                        prefs.edit().putString("active_notification_id", pushId).apply();
                                        try {
                                            NotificationManager manager = (NotificationManager) context.getSystemService(
                                                    Context.NOTIFICATION_SERVICE);
                                            // A fixed tag with ID 0 means every post replaces the
                                            // previous one, so at most one is shown.
                                            manager.notify("NotificationService", 0, builder.build());
                                        } catch (RuntimeException e) {
                                            ErrorReporter.report("FB", e);
                                        }
                                    }
                                }
                            }
                        } catch (JSONException ex) {
                            // getString and getLong also throw on missing keys, so the whole
                            // message is dropped. Its ID may already sit in recentIds.
                            Log.e("NotificationService", "Invalid JSON in Facebook GCM message", ex);
                        }

                        // Runs after the labeled break and after JSON errors too, saving at most
                        // ten IDs.
                        AppUtils.saveStringList(getPrefs().edit(), "dup", recentIds.snapshot().values()).apply();
                    }
                }
            }

            // Released for every intent reaching this branch, including skipped messages.
            GcmBroadcastReceiver.releaseWakeLock(intent);
        }
    }

    private void loadDuplicateIds() {
        List<String> list = AppUtils.loadStringList(getPrefs(), "dup");
        // A null list means nothing was saved yet.
        if (list != null) {
            for (String id : list) {
                recentIds.put(id, id);
            }
        }
    }

    private SharedPreferences getPrefs() {
        // This private file holds the active notification ID and the duplicate list.
        return getApplicationContext().getSharedPreferences("notification_gcm_intent_service", MODE_PRIVATE);
    }

    /**
     * True only when the extras hold a string under the same "notification" key that the push
     * branch parses.
     */
    public static boolean hasNotificationPayload(Intent intent) {
        Bundle extras = intent.getExtras();
        return extras != null && extras.getString("notification") != null;
    }
}
