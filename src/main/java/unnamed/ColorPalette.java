package unnamed;

import android.graphics.Color;
import android.view.View;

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

    /** Tints the view's background: the colour, and the pressed colour while pressed. */
    public static void applyTint(View view, int color, int pressedColor) {
        view.setBackgroundTintList(ColorStateUtils.create(color, pressedColor));
    }
    /** The selected item's colour: the primary colour of the chosen theme. */
    public static int getSelectedColor() {
        AppTheme theme = AppUtils.settingsLoaded ? SettingsProvider.getSettingsManager().getAppTheme() : AppTheme.RED;
        return THEME_COLORS[theme.ordinal()];
    }

    /** Primary colours of the AppTheme values, in their order. */
    private static final int[] THEME_COLORS = {0xFFD32F2F, 0xFF1976D2, 0xFF7B1FA2, 0xFF388E3C, 0xFF5C7A99, 0xFF37474F};
}
