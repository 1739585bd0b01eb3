package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The start and end padding a view gives in its attributes, kept on the right sides in either direction,
 * and the gravity and layout direction set on the view in code.
 */
public class ButtonStyle {
    private static final int[] PADDING = {android.R.attr.paddingStart, android.R.attr.paddingEnd};
    private static final int UNSET = -1;
    private final int paddingStart;
    private final int paddingEnd;
    /** A View.LAYOUT_DIRECTION_* the view keeps, or -1 to leave the view's own. */
    public int direction = UNSET;
    private int gravity = UNSET;
    private int xOffset;

    public ButtonStyle() {
        this(UNSET, UNSET);
    }

    private ButtonStyle(int paddingStart, int paddingEnd) {
        this.paddingStart = paddingStart;
        this.paddingEnd = paddingEnd;
    }

    /** Null when the attributes set no start or end padding. */
    public static ButtonStyle create(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return null;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, PADDING);
        try {
            if (!a.hasValue(0) && !a.hasValue(1)) {
                return null;
            }
            return new ButtonStyle(a.getDimensionPixelSize(0, 0), a.getDimensionPixelSize(1, 0));
        } finally {
            a.recycle();
        }
    }

    public void applyTo(View view) {
        if (paddingStart != UNSET) {
            view.setPaddingRelative(paddingStart, view.getPaddingTop(), paddingEnd, view.getPaddingBottom());
        }
        if (direction != UNSET) {
            view.setLayoutDirection(direction);
        }
        if (xOffset != 0) {
            view.setTranslationX(view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? -xOffset : xOffset);
        }
        if (gravity != UNSET && view instanceof LinearLayout) {
            ((LinearLayout) view).setGravity(gravity);
        }
    }

    /** Gravity.START and END follow the direction. */
    public void setGravity(View view, int gravity) {
        this.gravity = gravity;
        applyTo(view);
    }

    /** Shifts the view sideways by offset pixels, towards the end for a positive offset. */
    public void setXOffset(View view, int offset) {
        xOffset = offset;
        applyTo(view);
    }
}
