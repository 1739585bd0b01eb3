package unnamed;

import android.content.Context;

/** Manages news pushes. */
public class NewsPushManager {
    private static NewsPushManager instance;
    /** The context news pushes are handled in: the push service while one runs. */
    public Context context;

    public static synchronized NewsPushManager getInstance() {
        if (instance == null) {
            instance = new NewsPushManager();
        }
        return instance;
    }

    public void attach(Context context) {
        this.context = context;
    }
}
