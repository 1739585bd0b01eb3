package unnamed;

import android.content.Context;
import android.view.View;

/** The view a popup's layout inflates to, as its load listener sees it. */
public interface PopupHost {
    <T extends View> T findViewById(int id);

    Context getContext();
}
