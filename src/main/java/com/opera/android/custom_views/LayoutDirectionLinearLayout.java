/*
 * A linear layout with the same direction, theme, background and click handling as the other
 * layout-direction views, plus right-to-left ordering for horizontal rows. During measure and
 * layout, getChildAt hands LinearLayout its children in reverse for a horizontal right-to-left
 * direction, so the first child lands on the right. setGravityMode and setDirection create a
 * ButtonStyle on demand when the XML supplied none.
 */
package com.opera.android.custom_views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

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

public class LayoutDirectionLinearLayout extends LinearLayout implements ThemeAware, DirectionAware {
    private static final int[] extraDrawableState = new int[] {2130772101};

    protected LayoutDirectionHelper directionHelper;
    protected ButtonStyle styleHelper;
    /**
     * True only inside onMeasure and onLayout, so other callers of getChildAt always see the
     * normal order.
     */
    protected boolean measuring;
    private final ViewStyler drawableHelper = ViewStyler.attach(this, 1);

    public LayoutDirectionLinearLayout(Context context) {
        super(context);
        init(context, null);
    }

    public LayoutDirectionLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public LayoutDirectionLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Delegates to the three-argument constructor, so defStyleRes is not used.
     */
    public LayoutDirectionLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs) {
        directionHelper = new LayoutDirectionHelper(context, this, attrs);
        styleHelper = ButtonStyle.create(context, attrs);

        TypedArray b = context.obtainStyledAttributes(attrs, ResourceIds.OperaTheme);
        drawableHelper.init(b, 3);
        b.recycle();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        drawableHelper.onDrawableStateChanged();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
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
    public int[] onCreateDrawableState(int extraSpace) {
        if (ColorPalette.isDarkTheme()) {
            // Room for the dark-theme state is reserved before merging it into the base states.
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
    public final LayoutDirectionHelper getDirectionHelper() {
        return directionHelper;
    }

    @Override
    public final DirectionAware asDirectionAware() {
        return AppUtils.getDirectionAware(this);
    }

    @Override
    public void onDirectionChanged(boolean rtl) {
        // The style is reapplied before layout is requested and before AppUtils.applyDirection
        // runs.
        if (styleHelper != null) {
            styleHelper.applyTo(this);
        }
        requestLayout();
        AppUtils.applyDirection(this);
    }


    @Override
    public View getChildAt(int index) {
        // Horizontal RTL layouts measure and lay out their children in reverse order
        boolean needReverse = measuring &&
                getOrientation() == HORIZONTAL &&
                directionHelper.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        if (needReverse) {
            // With three children, index 0 returns the last child and index 2 the first.
            return super.getChildAt(getChildCount() - 1 - index);
        } else {
            return super.getChildAt(index);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        directionHelper.onAttach();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The flag wraps the superclass pass so that its getChildAt calls see the reversed order.
        measuring = true;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuring = false;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Layout walks the children as measure did, so it needs the same reversed order.
        measuring = true;
        super.onLayout(changed, l, t, r, b);
        measuring = false;
    }

    public final void setGravityMode(int gravityMode) {
        // A style is created on demand so a view without XML styling can still set gravity.
        if (styleHelper == null) {
            styleHelper = new ButtonStyle();
        }
        styleHelper.setGravity(this, gravityMode);
    }

    public final void setDirection(int direction) {
        if (styleHelper == null) {
            styleHelper = new ButtonStyle();
        }
        // The style is reapplied and layout requested only when the direction actually changes.
        if (direction != styleHelper.direction) {
            styleHelper.direction = direction;
            styleHelper.applyTo(this);
            requestLayout();
        }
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
