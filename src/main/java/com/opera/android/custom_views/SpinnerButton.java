/*
 * Text button that paints a bar under its text. The bar is thin normally and thicker when the
 * button is focused or pressed, and its colour comes from the primary palette colours or from a
 * fixed active colour. The constructor reads the bar sizes and the active colour, then calls
 * onThemeChanged so that textColors is set before onDraw uses it.
 */
package com.opera.android.custom_views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.util.AttributeSet;

import unnamed.ColorPalette;
import unnamed.DrawableLoader;
import unnamed.RectPainter;
import unnamed.ResourceUtils;
import unnamed.ThemeAware;

public class SpinnerButton extends StylingTextView implements ThemeAware {

    private final int bottomOffset;
    private final int pressedHeight;
    private final int unpressedHeight;
    private final int activeColor;
    private boolean inverted;
    private ColorStateList textColors;

    public SpinnerButton(Context context) {
        this(context, null);
    }

    public SpinnerButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpinnerButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        setFocusable(true);
        this.bottomOffset = getResources().getDimensionPixelSize(2131492996);
        this.unpressedHeight = getResources().getDimensionPixelSize(2131492998);
        this.pressedHeight = getResources().getDimensionPixelSize(2131492997);
        activeColor = ResourceUtils.getColor(getContext(), 2131689531);
        onThemeChanged();
        setDrawables(null, DrawableLoader.load(getContext(), 2131297437), true);
    }

    @Override
    public final void onThemeChanged() {
        super.onThemeChanged();

        // Kept for onDraw, which picks the bar colour from it using the current drawable state.
        // The secondary colours are passed to applyColors.
        textColors = ColorPalette.getPrimaryColors(getContext());

        applyColors(ColorPalette.getSecondaryColors(getContext()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        boolean pressed = isFocused() || isPressed();
        int leftPadding = getPaddingLeft();
        int scrollX = getScrollX();
        // The bar spans the text area between the paddings and is shifted by scrollX, so it stays
        // under the visible part when the text scrolls.
        int right = getWidth() - getPaddingRight();

        // Example: height 48, bottomOffset 4 and a pressed height of 3 give a bar from y 44 to y
        // 47.
        int y = getHeight() - bottomOffset;
        int height = pressed ? pressedHeight : unpressedHeight;
        // When inverted is set, the active colour takes the place of the state colour. 0 is the
        // fallback when no state matches.
        int color = inverted ? activeColor : textColors.getColorForState(getDrawableState(), 0);

        RectPainter.drawRect(scrollX + leftPadding,
                                y,
                                right + scrollX,
                                y + height,
                                canvas,
                                color);
    }
}
