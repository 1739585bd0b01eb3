package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** A view's layout-direction helper: reads the direction when the view is attached and passes a change on. */
public class LayoutDirectionHelper {
    private final View view;
    private int direction = View.LAYOUT_DIRECTION_LTR;

    public LayoutDirectionHelper(Context context, View view, AttributeSet attrs) {
        this.view = view;
    }

    public void onAttach() {
        int newDirection = view.getLayoutDirection();
        if (newDirection != direction) {
            direction = newDirection;
            if (view instanceof DirectionAware) {
                ((DirectionAware) view).onDirectionChanged(isRtl());
            }
        }
    }

    public int getLayoutDirection() {
        return direction;
    }

    public boolean isRtl() {
        return direction == View.LAYOUT_DIRECTION_RTL;
    }
}
