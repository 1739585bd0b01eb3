package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

/** The start and end padding a view gives in its attributes, kept on the right sides in either direction. */
public class ButtonStyle {
    private static final int[] PADDING = {android.R.attr.paddingStart, android.R.attr.paddingEnd};
    private final int paddingStart;
    private final int paddingEnd;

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
        view.setPaddingRelative(paddingStart, view.getPaddingTop(), paddingEnd, view.getPaddingBottom());
    }
}
