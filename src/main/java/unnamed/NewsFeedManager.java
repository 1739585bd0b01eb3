package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The news feed's side at the news push server: it polls the server for notifications
 * (GET notifications: a JSON array of push data objects), or asks the server to push them to this
 * device's push token (POST request).
 */
public class NewsFeedManager {
    private static NewsFeedManager instance;

    public static synchronized NewsFeedManager getInstance() {
        if (instance == null) {
            instance = new NewsFeedManager();
        }
        return instance;
    }

    /** Polls off the UI thread; the callback gets the valid notifications on that thread, none on failure. */
    public void poll(ResultCallback<List<PushNotification>> callback) {
        AppCore.getExecutor().execute(new Poll(callback));
    }

    public void requestPush(NotificationRequest request) {
        AppCore.getRequestManager().enqueue(
                new UploadRequest(RequestManager.PUSH_SERVER + "request", PushInit.getToken(), request));
    }

    private static class Poll implements Runnable {
        private final ResultCallback<List<PushNotification>> callback;

        Poll(ResultCallback<List<PushNotification>> callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            List<PushNotification> notifications = new ArrayList<>();
            Context context = AppCore.getContext();
            PushNotificationParser parser = new PushNotificationParser(context);
            try {
                JSONArray array = new JSONArray(new String(RequestManager.fetch(
                        RequestManager.PUSH_SERVER + "notifications", null), StandardCharsets.UTF_8));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    Bundle data = new Bundle();
                    for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        data.putString(key, object.getString(key));
                    }
                    data.putInt("origin", PushOrigin.NEWSFEED.id);
                    try {
                        notifications.add(parser.parse(context, data, true));
                    } catch (IllegalArgumentException e) {
                        Log.w("NewsFeedManager", "Skipping an invalid notification", e);
                    }
                }
            } catch (IOException | JSONException e) {
                Log.w("NewsFeedManager", "Polling the news server failed", e);
            }
            callback.onResult(notifications);
        }
    }

    /** Polls the news server for notifications; the callback gets them. */
    public static class PollTask implements Runnable {
        private final NewsFeedManager manager;
        private final PollCallback callback;

        public PollTask(NewsFeedManager manager, PollCallback callback) {
            this.manager = manager;
            this.callback = callback;
        }

        @Override
        public void run() {
            manager.poll(callback);
        }
    }

    /** Asks the news server to push notifications to this device. */
    public static class RequestPushTask implements Runnable {
        private final NewsFeedManager manager;
        private final NotificationRequest request;

        public RequestPushTask(NewsFeedManager manager, NotificationRequest request) {
            this.manager = manager;
            this.request = request;
        }

        @Override
        public void run() {
            manager.requestPush(request);
        }
    }
}
