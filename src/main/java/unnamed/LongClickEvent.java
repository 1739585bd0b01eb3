package unnamed;

import android.view.View;

/** Posted when a view handled a long click. */
public class LongClickEvent {
    public final View view;

    public LongClickEvent(View view) {
        this.view = view;
    }
}
