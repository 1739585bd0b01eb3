package unnamed;

import android.graphics.Color;

/** The app's colours for the current theme. */
public class ColorPalette {
    /** The dark theme is on while night mode is. */
    public static boolean isDarkTheme() {
        return AppUtils.settingsLoaded && SettingsProvider.getSettingsManager().isFlagSet("night_mode");
    }

    public static int getAccentColor() {
        return isDarkTheme() ? 0xFF64B5F6 : 0xFF1976D2;
    }

    /** The colour of what is off or not yet reached. */
    public static int getInactiveColor() {
        return isDarkTheme() ? 0xFF5A5A5A : 0xFFD6D6D6;
    }

    public static int getCardBackgroundColor() {
        return isDarkTheme() ? 0xFF303030 : Color.WHITE;
    }
}
