/*
 * Draws text whose first line fades to transparent at its trailing edge when it is too wide to
 * fit, and places its padding on the side chosen by RtlState. onDraw measures the first line again
 * after each text change and places a cached LinearGradient shader over the last fadeWidth pixels
 * of the text area. When RtlState.rtlEnabled is set, the gradient is mirrored. While attached, the
 * view sits in RtlState.attachedViews. refresh drops the cached gradient and recomputes the
 * padding, so the next draw follows the current direction.
 */
package com.opera.android.custom_views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Build;
import android.text.Layout;
import android.util.AttributeSet;

import unnamed.AppUtils;
import unnamed.Refreshable;

public class FadingTextView extends StylingTextView implements Refreshable {

    private final Matrix gradientMatrix = new Matrix();
    /**
     * Width of the fade zone, read from a dimension resource in each constructor.
     */
    private final float fadeWidth;
    private Rect lineBounds = new Rect();
    /**
     * Cached shader, rebuilt only when it is null or the text color no longer equals
     * gradientColor.
     */
    private LinearGradient gradient;
    private int gradientColor;
    /**
     * Set by onTextChanged and cleared once onDraw has measured textWidth from a real layout.
     */
    private boolean textChanged;
    private float textWidth;
    /**
     * Selects the reversed rules in updatePadding; a change takes effect only on the next
     * updatePadding call.
     */
    public boolean paddingReversed;

    public FadingTextView(Context context) {
        super(context);
        fadeWidth = getContext().getResources().getDimension(2131493008);
        updatePadding();
    }

    public FadingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fadeWidth = getContext().getResources().getDimension(2131493008);
        updatePadding();
    }

    public FadingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        fadeWidth = getContext().getResources().getDimension(2131493008);
        updatePadding();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The view is registered only while attached, so the set holds no detached views.
        RtlState.attachedViews.add(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        RtlState.attachedViews.remove(this);
    }

    @Override
    public void onDraw(Canvas canvas) {
        int paddingLeft = getCompoundPaddingLeft();
        int paddingRight = getCompoundPaddingRight();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        int scrollAreaWidth = viewWidth - paddingLeft - paddingRight;
        Layout layout = getLayout();
        // With no layout yet the flag stays set, so the width is measured on the first draw that
        // has one.
        if (textChanged) {
            if (layout != null) {
                this.textWidth = layout.getLineWidth(0);
                textChanged = false;
            } else {
                this.textWidth = 0;
            }
        }
        boolean rtl = RtlState.rtlEnabled;
        float gradientOffset;
        // Left to right, the fade starts fadeWidth before the end of the text area. With a 200 px
        // area and a 30 px fade, the gradient runs from 170 to 200, and CLAMP keeps text before
        // 170 opaque and text past 200 transparent.
        if (layout == null || !rtl) {
            gradientOffset = scrollAreaWidth - fadeWidth;
        } else {
            layout.getLineBounds(0, lineBounds);
            // Right to left, the offset is measured back from the first line's right bound: a
            // right bound of 200 with the same sizes gives an offset of 30.
            gradientOffset = lineBounds.right - (scrollAreaWidth - fadeWidth);
        }
        // Only text reaching into the fade zone gets the shader: with the sizes above, a 180 px
        // line fades and a 160 px line does not.
        boolean needFadeGradient = (
                scrollAreaWidth > 0
                        && viewHeight > 0
                        && textWidth > scrollAreaWidth - fadeWidth
        );
        if (needFadeGradient) {
            int color = getCurrentTextColor();
            if (gradient == null || color != gradientColor) {
                int startColor = color;
                // Same RGB with the alpha byte cleared, so the fade ends in fully transparent text
                // of the same color.
                int endColor = color & ~(0xff << 24);
                // Swapping puts the transparent end on the left for right-to-left text.
                if (rtl) {
                    int temp = startColor;
                    startColor = endColor;
                    endColor = temp;
                }
                gradient = new LinearGradient(0, 0, fadeWidth, 0, startColor, endColor, Shader.TileMode.CLAMP);
                gradientColor = color;
            }
            // The gradient always spans 0 to fadeWidth and is moved into place each draw, so a
            // size change needs no new shader.
            gradientMatrix.setTranslate(gradientOffset, 0);
            gradient.setLocalMatrix(gradientMatrix);
            getPaint().setShader(gradient);
        } else {
            // The paint is reused, so a shader left over from longer text would otherwise still
            // fade short text.
            getPaint().setShader(null);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        textChanged = true;
        super.onTextChanged(text, start, before, after);
    }

    /**
     * Sets the left and right padding from a dimension resource, with zero top and bottom.
     * Normally the padding goes on the right when RtlState.rtlEnabled is set and on the left
     * otherwise. With paddingReversed it goes on the right for a right-to-left view and on the
     * left otherwise, but only when the view's direction matches rtlEnabled.
     */
    public final void updatePadding() {
        boolean rtlLayout = AppUtils.isRtl(this);
        int padding = (int) getResources().getDimension(2131493009);
        boolean rtlEnabled = RtlState.rtlEnabled;
        final int paddingStart;
        final int paddingEnd;
        if (paddingReversed) {
            if (rtlLayout) {
                paddingStart = 0;
                paddingEnd = rtlLayout == rtlEnabled ? padding : 0;
            }else {
                paddingStart = rtlLayout == rtlEnabled ? padding : 0;
                paddingEnd = 0;
            }
        }
        else {
            if (rtlEnabled) {
                paddingStart = 0;
                paddingEnd = padding;
            }else {
                paddingStart = padding;
                paddingEnd = 0;
            }
        }
        setPadding(paddingStart, 0, paddingEnd, 0);
    }

    @Override
    public final void refresh() {
        gradient = null;
        // On API 17 and lower a layout pass is requested as well.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            requestLayout();
        }
        updatePadding();
    }
}
