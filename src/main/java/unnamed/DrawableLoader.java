package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/** Loads icons: a string id names the drawable, any other id is the drawable itself. */
public class DrawableLoader {
    public static Drawable load(Context context, int id) {
        Resources resources = context.getResources();
        if (canLoad(resources, id)) {
            id = resources.getIdentifier(resources.getString(id), "drawable", resources.getResourcePackageName(id));
        }
        return resources.getDrawable(id, context.getTheme());
    }

    public static boolean canLoad(Resources resources, int id) {
        return "string".equals(resources.getResourceTypeName(id));
    }
}
