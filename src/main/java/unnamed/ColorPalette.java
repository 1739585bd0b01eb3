package unnamed;

import android.graphics.Color;
import android.view.View;

/** The app's colours for the current theme. */
public class ColorPalette {
    /** The dark theme is on while night mode is. */
    public static boolean isDarkTheme() {
        return AppUtils.settingsLoaded && SettingsProvider.getSettingsManager().isFlagSet("night_mode");
    }

    public static int getCardBackgroundColor() {
        return isDarkTheme() ? 0xFF303030 : Color.WHITE;
    }

    /** Tints the view's background: the colour, and the pressed colour while pressed. */
    public static void applyTint(View view, int color, int pressedColor) {
        view.setBackgroundTintList(ColorStateUtils.create(color, pressedColor));
    }
}
