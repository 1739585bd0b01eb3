package unnamed;

import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Uploads the usage stats: the events of {@link OspEventLog}, counted by name, posted as one JSON
 * object to the stats server. The server's URL is the setting {@link #PREF_URL} in the stats
 * preferences. A batch that could not be sent is kept and sent with the next upload.
 */
public class OspStatsUploader {
    public static final String PREF_URL = "upload.url";
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_RETRY = 1;

    private static final String PREF_BATCH = "batch";

    private static volatile int lastResult = RESULT_SUCCESS;

    /** Moves the events recorded so far into the batch to upload. */
    public static synchronized void prepare() {
        SharedPreferences prefs = AppCore.getPreferences(PrefsFile.OSP_STATS);
        Map<String, Integer> counts = new HashMap<>();
        try {
            JSONObject batch = new JSONObject(prefs.getString(PREF_BATCH, "{}"));
            for (Iterator<String> it = batch.keys(); it.hasNext(); ) {
                String event = it.next();
                counts.put(event, batch.getInt(event));
            }
        } catch (JSONException e) {
            // An unreadable batch is dropped.
        }
        OspEventLog.drainTo(counts);
        prefs.edit().putString(PREF_BATCH, new JSONObject(counts).toString()).commit();
    }

    /** Posts the batch, off the UI thread; {@link #getLastResult} then tells how it went. */
    public static void upload() {
        if (UiThread.isUiThread()) {
            AppCore.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    upload();
                }
            });
            return;
        }
        synchronized (OspStatsUploader.class) {
            prepare();
            SharedPreferences prefs = AppCore.getPreferences(PrefsFile.OSP_STATS);
            String url = prefs.getString(PREF_URL, "");
            byte[] body = prefs.getString(PREF_BATCH, "{}").getBytes(StandardCharsets.UTF_8);
            if (!url.isEmpty() && Http.post(url, "application/json", body) / 100 == 2) {
                prefs.edit().remove(PREF_BATCH).commit();
                lastResult = RESULT_SUCCESS;
            } else {
                lastResult = RESULT_RETRY;
            }
        }
    }

    public static int getLastResult() {
        return lastResult;
    }
}
