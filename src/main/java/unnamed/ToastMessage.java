/*
 * Wraps one Toast created short; show sets the duration on each call, so the same message can
 * appear short or long.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

/** A short message shown over the app. */
public class ToastMessage {
    private final Toast toast;

    private ToastMessage(Toast toast) {
        this.toast = toast;
    }

    public static ToastMessage make(Context context, int text) {
        // text is a string resource id, not literal text.
        return new ToastMessage(Toast.makeText(context, text, Toast.LENGTH_SHORT));
    }

    public void show(boolean longDuration) {
        toast.setDuration(longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.show();
    }
}
