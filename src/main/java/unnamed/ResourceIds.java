/*
 * Re-exports the R.styleable attribute arrays of the theme and several custom views under one
 * class. Each field holds the same array object as its R.styleable counterpart, so the index
 * constants from R.styleable select the same attributes when these arrays are passed to
 * obtainStyledAttributes.
 */
package unnamed;

import com.opera.android.R;

/** The app's styleable attribute lists. */
public class ResourceIds {
    public static final int[] OperaTheme = R.styleable.OperaTheme;
    public static final int[] ArrowView = R.styleable.ArrowView;
    public static final int[] AspectRatioFrameLayout = R.styleable.AspectRatioFrameLayout;
    public static final int[] MaxHeightScrollView = R.styleable.MaxHeightScrollView;
    public static final int[] PercentWidthContainer = R.styleable.PercentWidthContainer;
    public static final int[] StylingImageView = R.styleable.StylingImageView;
    public static final int[] Private = R.styleable.Private;
    public static final int[] Checkbox = R.styleable.Checkbox;
    public static final int[] CardView = R.styleable.CardView;
    public static final int[] SettingsStatusButton = R.styleable.SettingsStatusButton;
    public static final int[] Spinner = R.styleable.Spinner;
    public static final int[] SpacingPagerTabStrip = R.styleable.SpacingPagerTabStrip;
}
