package unnamed;

import android.content.Context;

/** Reads resources in the form that every API level has. */
public class ResourceUtils {
    @SuppressWarnings("deprecation")
    public static int getColor(Context context, int id) {
        return context.getResources().getColor(id);
    }
}
