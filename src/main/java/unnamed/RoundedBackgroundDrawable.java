/*
 * Draws the wrapped drawable, clipped when bottomOffset is positive to a band bottomOffset pixels
 * tall from the top of its bounds.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

/** A card's background: the wrapped drawable, cut off below bottomOffset when that is set. */
public class RoundedBackgroundDrawable extends DrawableWrapper {
    public final Drawable drawable;
    public int bottomOffset;

    public RoundedBackgroundDrawable(Drawable drawable) {
        super(drawable);
        this.drawable = drawable;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // save and restore keep the clip local to this draw, so it does not clip later drawing on
        // the same canvas.
        canvas.save();
        // With bounds top 10 and bottomOffset 40, only rows 10 to 50 are painted; 0 or less draws
        // the whole drawable.
        if (bottomOffset > 0) {
            canvas.clipRect(bounds.left, bounds.top, bounds.right, bounds.top + bottomOffset);
        }
        super.draw(canvas);
        canvas.restore();
    }
}
