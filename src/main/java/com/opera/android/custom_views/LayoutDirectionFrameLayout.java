/*
 * A frame layout that follows the app's layout direction and theme and reports clicks. A
 * LayoutDirectionHelper and a ButtonStyle are built from the XML attributes. A ViewStyler applies
 * the styled background before each draw. In a dark theme one extra drawable state is merged in,
 * and clicks that performClick handles are also posted as a ClickEvent.
 */
package com.opera.android.custom_views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import unnamed.AppUtils;
import unnamed.ButtonStyle;
import unnamed.ClickEvent;
import unnamed.ColorPalette;
import unnamed.LayoutDirectionHelper;
import unnamed.DirectionAware;
import unnamed.EventBus;
import unnamed.ResourceIds;
import unnamed.ThemeAware;
import unnamed.ViewStyler;

public class LayoutDirectionFrameLayout extends FrameLayout implements ThemeAware, DirectionAware {
    /**
     * Extra state added to the drawable state while the dark theme is on.
     */
    private static final int[] extraDrawableState = new int[] {2130772101};

    protected LayoutDirectionHelper directionHelper;
    protected ButtonStyle styleHelper;
    /**
     * Field initializers run before the constructor body, so init can already use this styler.
     */
    private final ViewStyler drawableHelper = ViewStyler.attach(this, 1);

    public LayoutDirectionFrameLayout(Context context) {
        super(context);
        init(context, null);
    }

    public LayoutDirectionFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public LayoutDirectionFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        directionHelper = new LayoutDirectionHelper(context, this, attrs);
        styleHelper = ButtonStyle.create(context, attrs);

        TypedArray b = context.obtainStyledAttributes(attrs, ResourceIds.OperaTheme);
        drawableHelper.init(b, 3);
        // The array is recycled only after the styler has read from it.
        b.recycle();
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        if (ColorPalette.isDarkTheme()) {
            // Room for the extra state is reserved before merging; onThemeChanged refreshes the
            // drawable state, so a theme switch adds or drops it.
            return mergeDrawableStates(super.onCreateDrawableState(extraSpace + extraDrawableState.length), extraDrawableState);
        } else {
            return super.onCreateDrawableState(extraSpace);
        }
    }

    @Override
    public void onThemeChanged() {
        refreshDrawableState();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        drawableHelper.onDrawableStateChanged();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        drawableHelper.onConfigurationChanged();
    }

    @Override
    @SuppressLint("WrongCall")
    public void draw(Canvas canvas) {
        final Drawable background = getBackground();
        // Applied before super.draw so that the background is painted in its styled state.
        drawableHelper.applyBackground(background);
        super.draw(canvas);
    }

    @Override
    public final LayoutDirectionHelper getDirectionHelper() {
        return directionHelper;
    }

    @Override
    public final DirectionAware asDirectionAware() {
        return AppUtils.getDirectionAware(this);
    }

    @Override
    public final void onDirectionChanged(boolean rtl) {
        if (styleHelper != null) {
            // The style is reapplied before layout is requested and before AppUtils.applyDirection
            // runs.
            styleHelper.applyTo(this);
        }
        requestLayout();
        AppUtils.applyDirection(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        directionHelper.onAttach();
    }

    @Override
    public boolean performClick() {
        final boolean result = super.performClick();
        // A ClickEvent is posted only when super reports that the click was handled.
        if (result) {
            EventBus.post(new ClickEvent(this));
        }
        return result;
    }
}
