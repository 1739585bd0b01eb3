package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the pushes that wait to be shown, in the push preferences, so that they outlive the
 * process. Each push is stored as its data and read back through the parser.
 */
public class PendingNotificationStore {
    private final SharedPreferences prefs;
    private final PushNotificationParser parser;

    public PendingNotificationStore(Context context, PushNotificationParser parser) {
        this.prefs = context.getSharedPreferences(PrefsFile.PUSH_NOTIFICATIONS.fileName, Context.MODE_PRIVATE);
        this.parser = parser;
    }

    /** The waiting pushes, oldest first, in a list of the caller's own. */
    public List<PushNotification> getPending() {
        return load("pending");
    }

    public void setPending(List<PushNotification> pushes) {
        save("pending", pushes);
    }

    synchronized List<PushNotification> load(String key) {
        List<PushNotification> pushes = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(prefs.getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                Bundle data = new Bundle();
                for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                    String name = keys.next();
                    Object value = object.get(name);
                    if (value instanceof Boolean) data.putBoolean(name, (Boolean) value);
                    else if (value instanceof Integer) data.putInt(name, (Integer) value);
                    else if (value instanceof Long) data.putLong(name, (Long) value);
                    else data.putString(name, value.toString());
                }
                pushes.add(parser.restore(data));
            }
        } catch (JSONException | IllegalArgumentException e) {
            Log.w("PendingNotificationStore", "Dropping unreadable pushes", e);
        }
        return pushes;
    }

    synchronized void save(String key, List<PushNotification> pushes) {
        JSONArray array = new JSONArray();
        for (PushNotification push : pushes) {
            JSONObject object = new JSONObject();
            for (String name : push.data.keySet()) {
                Object value = push.data.get(name);
                if (value instanceof String || value instanceof Integer || value instanceof Long
                        || value instanceof Boolean) {
                    try {
                        object.put(name, value);
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            array.put(object);
        }
        prefs.edit().putString(key, array.toString()).apply();
    }
}
