/*
 * Reads a color resource through the context, styled by its current theme.
 */
package unnamed;

import android.content.Context;

public class ResourceUtils {
    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }
}
