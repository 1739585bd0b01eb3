package unnamed;

import android.content.res.ColorStateList;

public class ColorStateUtils {
    /** The colour, and the pressed colour while pressed. */
    public static ColorStateList create(int color, int pressedColor) {
        return new ColorStateList(new int[][] {{android.R.attr.state_pressed}, {}}, new int[] {pressedColor, color});
    }
}
