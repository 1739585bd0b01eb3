package unnamed;

import android.view.View;

/** Posted when a view handled a click. */
public class ClickEvent {
    public final View view;

    public ClickEvent(View view) {
        this.view = view;
    }
}
