package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/** The data the browser has used: the total and the compressed bytes. */
public class DataUsage {
    /** Fills totals with {total, compressed}; false when no totals are stored. */
    public static boolean readTotals(Context context, long[] totals) {
        SharedPreferences prefs = context.getSharedPreferences(PrefsFile.DATA_USAGE.fileName, Context.MODE_PRIVATE);
        if (!prefs.contains("total")) {
            return false;
        }
        totals[0] = prefs.getLong("total", 0);
        totals[1] = prefs.getLong("compressed", 0);
        return true;
    }
}
