package unnamed;

import android.graphics.Color;

/** The app's colours for the current theme. */
public class ColorPalette {
    /** The dark theme is on while night mode is. */
    public static boolean isDarkTheme() {
        return AppUtils.settingsLoaded && SettingsProvider.getSettingsManager().isFlagSet("night_mode");
    }

    public static int getCardBackgroundColor() {
        return isDarkTheme() ? 0xFF303030 : Color.WHITE;
    }
}
