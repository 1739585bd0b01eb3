package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Reads a push notification from a push's data. The data holds strings, as a push delivers them:
 * "title", "text" and "url" (all required), "id" (a number; without it the title and text make
 * one), "type", "silent" ("true"), "display" ("unlocked" to show only on an unlocked device).
 * The app adds int "origin" (PushOrigin), int "news_backend" (NewsBackend) and boolean
 * "report_stats".
 */
public class PushNotificationParser {
    private final Context context;

    public PushNotificationParser(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Throws IllegalArgumentException when a required value is missing or malformed.
     * reportStats is the default for data without "report_stats".
     */
    public PushNotification parse(Context context, Bundle data, boolean reportStats) {
        if (data == null) throw new IllegalArgumentException("no data");
        String title = data.getString("title");
        String text = data.getString("text");
        String url = data.getString("url");
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(text) || TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("title, text and url are required");
        }
        String idString = data.getString("id");
        int id = idString != null ? Integer.parseInt(idString) : (title + '\n' + text).hashCode();
        String display = data.getString("display");
        if (display != null && !display.equals("unlocked") && !display.equals("any")) {
            throw new IllegalArgumentException("bad display condition: " + display);
        }
        Bundle copy = new Bundle(data);
        copy.putBoolean("report_stats", data.getBoolean("report_stats", reportStats));
        return new PushNotification(context, copy, id, copy.getBoolean("report_stats"),
                "unlocked".equals(display) ? DisplayCondition.UNLOCKED : DisplayCondition.ANY,
                PushOrigin.fromId(data.getInt("origin", -1)), NewsBackend.fromId(data.getInt("news_backend", -1)),
                title, text, url, data.getString("type"), "true".equals(data.getString("silent")));
    }

    /** Reads a push stored by the app; stored pushes were valid when they were stored. */
    PushNotification restore(Bundle data) {
        return parse(context, data, true);
    }
}
