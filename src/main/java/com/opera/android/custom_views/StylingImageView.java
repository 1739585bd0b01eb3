/*
 * Image view that adds drawable states for dark theme, pressed, private mode, mirroring and
 * landscape. It styles its image and its background through two ViewStyler instances and posts
 * click events to the event bus. The constructor reads the stylers, a fallback resource, a
 * mirrored flag, an initial image and the enabled flag from styled attributes, and reads private
 * mode from a second attribute set. The fallback image is set only while the view is attached and
 * not GONE, and this is checked on attach and on each visibility change. Theme, configuration and
 * direction changes all end in refreshDrawableState.
 */
package com.opera.android.custom_views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import unnamed.AppUtils;
import unnamed.ButtonStyle;
import unnamed.ClickEvent;
import unnamed.ColorPalette;
import unnamed.LayoutDirectionHelper;
import unnamed.DirectionAware;
import unnamed.DrawableLoader;
import unnamed.EventBus;
import unnamed.LongClickEvent;
import unnamed.ResourceIds;
import unnamed.SelectionAware;
import unnamed.ThemeAware;
import unnamed.ViewStyler;

public class StylingImageView extends ImageView implements ThemeAware, SelectionAware, DirectionAware {
    private final ViewStyler tintStyler;
    private final ViewStyler backgroundStyler;
    private int defaultResId;
    private static final int[] tintStateAttrs = { 2130772101 };
    private static final int[] pressedStateAttrs = { 2130772056 };
    private static final int[] selectedStateAttrs = { 2130772115 };
    private static final int[] landscapeStateAttrs = { 2130772102 };
    private static final int[] mirroredStateAttrs = { 2130772154 };

    private float[] matrixValues;
    private boolean attachedToWindow;
    private boolean mirrored;
    public ButtonStyle imageStyle;
    private LayoutDirectionHelper directionHelper;
    boolean privateMode;

    public StylingImageView(Context context) {
        this(context, null);
    }

    public StylingImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StylingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        tintStyler = ViewStyler.attach(this, 1);
        backgroundStyler = ViewStyler.attach(this, 1);

        directionHelper = new LayoutDirectionHelper(context, this, attrs);
        imageStyle = ButtonStyle.create(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.StylingImageView);
        tintStyler.init(a, 1);
        backgroundStyler.init(a, 0);
        // Fallback image resource, 0 when unset. updateResourceImage uses it.
        defaultResId = a.getResourceId(2, 0);
        mirrored = a.getBoolean(4, false);
        int imageId = a.getResourceId(3, 0);
        setEnabled(a.getBoolean(5, true));
        a.recycle();


        a = context.obtainStyledAttributes(attrs, ResourceIds.Private);
        privateMode = a.getBoolean(0, false);
        a.recycle();


        // The initial image is loaded after both attribute sets have been read and recycled.
        if (imageId != 0) {
            setImageDrawable(DrawableLoader.load(getContext(), imageId));
        }
    }

    @Override
    public void setExtraState(boolean flag) {
        // Private mode is the extra state that SelectionAware controls. Only a change triggers a
        // rebuild of the drawable state.
        if (flag != privateMode) {
            privateMode = flag;
            refreshDrawableState();
        }
    }

    public final void setTint(ColorStateList value) {
        tintStyler.setTint(value);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        final boolean pressed = AppUtils.isPressed(this);

        final boolean landscape = getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE;

        // Each active state adds its length to the room reserved from the base class and is then
        // merged in the same order. Reserving less room than is merged would overflow the array.
        int offset = 0;
        if (pressed) {
            offset += pressedStateAttrs.length;
        }
        if (privateMode)
            offset += selectedStateAttrs.length;
        if (mirrored)
            offset += mirroredStateAttrs.length;
        if (ColorPalette.isDarkTheme()) {
            offset += tintStateAttrs.length;
        }
        if (landscape) {
            offset += landscapeStateAttrs.length;
        }
        final int[] drawableState = super.onCreateDrawableState(extraSpace + offset);
        if (pressed)
            mergeDrawableStates(drawableState, pressedStateAttrs);
        if (privateMode)
            mergeDrawableStates(drawableState, selectedStateAttrs);
        if (mirrored)
            mergeDrawableStates(drawableState, mirroredStateAttrs);
        if (ColorPalette.isDarkTheme()) {
            mergeDrawableStates(drawableState, tintStateAttrs);
        }
        if (landscape) {
            mergeDrawableStates(drawableState, landscapeStateAttrs);
        }

        return drawableState;
    }

    @Override
    public void drawableStateChanged() {
        Drawable drawable = getDrawable();
        // The intrinsic size is captured before the state change so it can be compared afterwards,
        // because a drawable that depends on state may switch to an image of a different size.
        int w = 0;
        int h = 0;
        if (drawable != null) {
            w = drawable.getIntrinsicWidth();
            h = drawable.getIntrinsicHeight();
        }
        super.drawableStateChanged();
        tintStyler.onDrawableStateChanged();
        backgroundStyler.onDrawableStateChanged();
        // re-set the drawable when its intrinsic size changed with the new state
        if (drawable != null && (w != drawable.getIntrinsicWidth() || h != drawable.getIntrinsicHeight())) {
            // Clearing the image first makes ImageView accept the same instance again and take its
            // new size into account. Setting the same drawable on its own can be skipped by
            // ImageView.
            setImageDrawable(null);
            setImageDrawable(drawable);
        }
    }

    // from ThemeAware
    @Override
    public void onThemeChanged() {
        refreshDrawableState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        tintStyler.onConfigurationChanged();
        backgroundStyler.onConfigurationChanged();
        refreshDrawableState();
    }

    @Override
    @SuppressLint("WrongCall")
    public void draw(Canvas canvas) {
        Drawable src = getDrawable();
        // Both stylers are applied on every draw, so the image and the background follow the
        // latest state.
        tintStyler.applyBackground(src);
        Drawable bg = getBackground();
        backgroundStyler.applyBackground(bg);

        super.draw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable src = getDrawable();
        boolean restore = false;
        if (src != null) {
            // The array of matrix values is created once and reused on every draw.
            if (matrixValues == null) {
                matrixValues = new float[9];
            }
            Matrix matrix = getImageMatrix();
            matrix.getValues(matrixValues);
            float transX = matrixValues[Matrix.MTRANS_X];
            float transY = matrixValues[Matrix.MTRANS_Y];
            // Only the fractional part of the image translation is undone, so the image lands on
            // whole pixels. A translation of 10.6 leaves 0.6, and the canvas shifts by -0.6 so the
            // image draws at 10.0. A translation of -3.4 leaves -0.4, and the canvas shifts by
            // +0.4 so the image draws at -3.0.
            transX -= (int) transX;
            transY -= (int) transY;
            if (transX != 0 || transY != 0) {
                canvas.save();
                canvas.translate(-transX, -transY);
                restore = true;
            }
        }
        super.onDraw(canvas);
        if (restore) {
            canvas.restore();
        }
    }

    private void updateResourceImage() {
        // All four conditions must hold: a fallback exists, no image is set, the view is attached
        // and it is not GONE. An image that is already set is never replaced.
        if (defaultResId != 0 && getDrawable() == null && attachedToWindow &&
                getVisibility() != View.GONE)
            setImageResource(defaultResId);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        directionHelper.onAttach();
        attachedToWindow = true;
        updateResourceImage();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the flag stops updateResourceImage from loading the fallback while the view is
        // detached.
        attachedToWindow = false;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateResourceImage();
    }

    @Override
    @SuppressLint("ResourceType")
    public void setImageResource(int resId) {
        // Resources that DrawableLoader can load go through it. Any other id falls back to
        // ImageView's own loading.
        if (DrawableLoader.canLoad(this.getResources(), resId)) {
            setImageDrawable(DrawableLoader.load(this.getContext(), resId));
        } else {
            super.setImageResource(resId);
        }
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
        // When a button style is present, it is applied again before the drawable state is
        // rebuilt.
        if (imageStyle != null)
            imageStyle.applyTo(this);
        refreshDrawableState();
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        // Events are posted only when the base class reports the click as handled, for example
        // because a click listener ran.
        if (handled) {
            EventBus.post(new ClickEvent(this));
        }
        return handled;
    }

    @Override
    public boolean performLongClick() {
        boolean handled = super.performLongClick();
        // As with clicks, the event is posted only for a long click that was handled.
        if (handled) {
            EventBus.post(new LongClickEvent(this));
        }
        return handled;
    }
}
