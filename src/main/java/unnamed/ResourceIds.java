package unnamed;

import com.opera.android.R;

/** The app's styleable attribute lists. */
public class ResourceIds {
    public static final int[] OperaTheme = R.styleable.OperaTheme;
    public static final int[] StylingImageView = R.styleable.StylingImageView;
    public static final int[] Private = R.styleable.Private;
    public static final int[] Checkbox = R.styleable.Checkbox;
    public static final int[] CardView = R.styleable.CardView;
}
