package unnamed;

import com.opera.android.R;

/** The app's styleable attribute lists. */
public class ResourceIds {
    public static final int[] OperaTheme = R.styleable.OperaTheme;
}
