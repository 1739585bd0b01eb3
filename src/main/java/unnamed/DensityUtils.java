package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;

import java.io.File;

/** The screen's size and density, read from the app's resources. */
public class DensityUtils {
    public static final int PHONE = 1;
    public static final int TABLET = 2;
    public static DisplayMetrics displayMetrics = new DisplayMetrics();
    private static int smallestWidthDp;

    public static void refresh() {
        Context context = AppCore.getContext();
        displayMetrics = context.getResources().getDisplayMetrics();
        smallestWidthDp = context.getResources().getConfiguration().smallestScreenWidthDp;
    }

    public static boolean matches(int formFactor) {
        return (smallestWidthDp >= 600 ? TABLET : PHONE) == formFactor;
    }

    public static boolean isTablet() {
        return matches(TABLET);
    }

    /** Tablets keep the browser's bars visible; phones default to fullscreen. */
    public static boolean prefersFullscreen() {
        return !isTablet();
    }

    /** Tablets show tabs on the start page. */
    public static boolean prefersStartPageTabs() {
        return isTablet();
    }

    public static int getScreenWidth() {
        return displayMetrics.widthPixels;
    }

    public static int getScreenHeight() {
        return displayMetrics.heightPixels;
    }

    public static int getScreenWidthDp() {
        return Math.round(displayMetrics.widthPixels / displayMetrics.density);
    }

    public static int getScreenHeightDp() {
        return Math.round(displayMetrics.heightPixels / displayMetrics.density);
    }

    public static int getDensityDpi() {
        return displayMetrics.densityDpi;
    }

    public static int dpToPx(float dp) {
        return Math.round(dp * displayMetrics.density);
    }

    /** Screens too narrow for the default user agent's pages. */
    public static boolean requiresFallbackUserAgent() {
        return Math.min(getScreenWidthDp(), getScreenHeightDp()) < 240;
    }

    /** The compact layout needs at least a phone-sized screen. */
    public static boolean isCompactLayoutUnsupported() {
        return Math.min(getScreenWidthDp(), getScreenHeightDp()) < 320;
    }

    /** An install of the old app left its data directory beside this one. */
    public static boolean hasLegacyInstall() {
        Context context = AppCore.getContext();
        return new File(DataDirectories.getPackageDataDirectory(context, "com.opera.mini.android"), "shared_prefs").exists()
                && !context.getPackageName().equals("com.opera.mini.android");
    }
}
