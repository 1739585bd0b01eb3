/*
 * A FrameLayout with the three standard view constructors; each passes its arguments straight to
 * FrameLayout and adds no behavior.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The base of the activity's root view. */
public class RootLayoutBase extends FrameLayout {
    public RootLayoutBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RootLayoutBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RootLayoutBase(Context context) {
        super(context);
    }
}
