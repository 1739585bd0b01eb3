/*
 * Draws a check box's mark in the box's current text colour, so each state's text colour also
 * tints the mark, at a fixed 24dp size.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.opera.android.custom_views.CheckBox;

/** A check box's mark: an outlined square, filled while the box is checked. */
public class CheckBoxDrawable extends Drawable {
    private final CheckBox box;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;

    public CheckBoxDrawable(CheckBox box, Context context) {
        this.box = box;
        // Converted once to pixels; intrinsic width and height both report it.
        this.size = DimensionUtils.dpToPx(24, context.getResources());
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // Insets follow size, not the bounds: at 72px size the inset is 12, the outline stroke 6px
        // wide sits 12px in, and the checked fill 24px in.
        int inset = size / 6;
        paint.setColor(box.getCurrentTextColor());
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(inset / 2f);
        canvas.drawRect(b.left + inset, b.top + inset, b.right - inset, b.bottom - inset, paint);
        if (box.isChecked()) {
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(b.left + 2 * inset, b.top + 2 * inset, b.right - 2 * inset, b.bottom - 2 * inset, paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because only the outline and fill are painted, leaving the rest of the
        // bounds clear.
        return PixelFormat.TRANSLUCENT;
    }
}
