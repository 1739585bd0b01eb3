package unnamed;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;

/** Tints a view's background by a colour list resolved against the view's drawable state. */
public class ViewStyler {
    private final View view;
    private final int kind;
    private ColorStateList tint;

    private ViewStyler(View view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    public static ViewStyler attach(View view, int kind) {
        return new ViewStyler(view, kind);
    }

    /** Reads the tint at the index of the view's styled attributes. */
    public void init(TypedArray attributes, int index) {
        tint = attributes.getColorStateList(index);
        applyBackground(view.getBackground());
    }

    public void setTint(ColorStateList tint) {
        this.tint = tint;
        view.invalidate();
    }

    public void onDrawableStateChanged() {
        applyBackground(view.getBackground());
    }

    public void onConfigurationChanged() {
        applyBackground(view.getBackground());
    }

    /** Both slots of a two-slot styler (a card's background and foreground) take the one tint. */
    public void applyColor(Drawable drawable, int slot) {
        applyBackground(drawable);
    }

    public void applyBackground(Drawable background) {
        if (tint != null && background != null) {
            background.setTint(tint.getColorForState(view.getDrawableState(), tint.getDefaultColor()));
        }
    }
}
