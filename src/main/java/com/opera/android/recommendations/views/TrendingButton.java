/*
 * Draws an image button on top of a pill filled with the theme's accent colour, and adds a second
 * pill of that colour with alpha applied while pressed. Both pills use half the height as their
 * corner radius. State and theme changes invalidate the view so that the colour is read again on
 * the next draw.
 */
package com.opera.android.recommendations.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.opera.android.custom_views.StylingImageButton;

import unnamed.AppUtils;
import unnamed.ColorPalette;
import unnamed.RectPainter;
import unnamed.ThemeAware;

public class TrendingButton extends StylingImageButton implements ThemeAware {

    public TrendingButton(Context context) {
        super(context);
    }

    public TrendingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrendingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawableStateChanged() {
        // The pressed overlay is painted in onDraw rather than by a state drawable, so any state
        // change needs an explicit redraw.
        invalidate();
        super.drawableStateChanged();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the height makes both ends semicircular; for example, a 48 px tall button gets a 24
        // px radius.
        final float cornerRadius = getHeight() / 2f;
        RectPainter.drawPill(canvas, getWidth(), getHeight(), cornerRadius, ColorPalette.getAccentColor());
        if (isPressed()) {
            RectPainter.drawPill(canvas, getWidth(), getHeight(), cornerRadius,
                    AppUtils.applyAlpha(getContext(), ColorPalette.getAccentColor()));
        }
        // The icon is drawn after the pills so that it sits on top of them.
        super.onDraw(canvas);
    }

    @Override
    public final void onThemeChanged() {
        super.onThemeChanged();
        // The accent colour is read only during onDraw, so invalidating here is what applies the
        // new theme.
        invalidate();
    }
}
