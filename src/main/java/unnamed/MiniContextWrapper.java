package unnamed;

import android.content.Context;
import android.content.ContextWrapper;

/** The base context of the browser's activity. */
public class MiniContextWrapper extends ContextWrapper {
    public MiniContextWrapper(Context base) {
        super(base);
    }
}
