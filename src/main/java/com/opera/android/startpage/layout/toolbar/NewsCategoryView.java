/*
 * Text view whose color follows its selected state. The constructors, setSelected and
 * onThemeChanged each call updateTextColor, which picks the palette's selected color or a resource
 * color.
 */
package com.opera.android.startpage.layout.toolbar;

import android.content.Context;
import android.util.AttributeSet;

import com.opera.android.custom_views.StylingTextView;

import unnamed.ColorPalette;
import unnamed.ResourceUtils;

/* The text is updated (colored) automatically when the {@code setSelected} method is called.*/
public class NewsCategoryView extends StylingTextView {

    public NewsCategoryView(Context context) {
        super(context);
        updateTextColor();
    }

    public NewsCategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateTextColor();
    }

    public NewsCategoryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        updateTextColor();
    }

    @Override
    public void setSelected(boolean selected) {
        // Setting the current state again does nothing; otherwise the new state is stored before
        // the color is recomputed, since updateTextColor reads isSelected.
        if (selected != isSelected()) {
            invalidate();
            super.setSelected(selected);
            updateTextColor();
        }
    }

    private void updateTextColor() {
        if (isSelected()) {
            setTextColor(ColorPalette.getSelectedColor());
        } else {
            setTextColor(ResourceUtils.getColor(getContext(), 2131689769));
        }
    }

    @Override
    public final void onThemeChanged() {
        // Both colors are applied again after a theme change, so the text matches the new theme.
        super.onThemeChanged();
        updateTextColor();
    }
}
