/*
 * Keeps the context it is given, as the app's ComponentProvider.
 */
package unnamed;

import android.content.Context;

/** The application's component provider. */
public class AppComponentProvider implements ComponentProvider {
    public final Context context;

    public AppComponentProvider(Context context) {
        this.context = context;
    }
}
