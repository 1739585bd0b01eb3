/*
 * A relative layout whose children can use start and end rules; these are turned into left and
 * right RelativeLayout rules whenever the direction changes. Children are expected to carry
 * DirectionalLayoutParams. onDirectionChanged reapplies the ButtonStyle, rewrites each child's
 * absolute rules from its start and end fields, and requests layout. It also adds a dark-theme
 * drawable state and posts a ClickEvent for handled clicks, like the other layout-direction views.
 */
package com.opera.android.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import unnamed.AppUtils;
import unnamed.ButtonStyle;
import unnamed.ClickEvent;
import unnamed.ColorPalette;
import unnamed.LayoutDirectionHelper;
import unnamed.DirectionAware;
import unnamed.DirectionalLayoutParams;
import unnamed.EventBus;
import unnamed.ThemeAware;

public class LayoutDirectionRelativeLayout extends RelativeLayout implements ThemeAware, DirectionAware {
    protected LayoutDirectionHelper directionHelper;
    protected ButtonStyle styleHelper;
    private static final int[] extraDrawableState = new int[] {2130772101};

    public LayoutDirectionRelativeLayout(Context context) {
        super(context);
        init(context, null);
    }

    public LayoutDirectionRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public LayoutDirectionRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        directionHelper = new LayoutDirectionHelper(context, this, attrs);
        styleHelper = ButtonStyle.create(context, attrs);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        if (ColorPalette.isDarkTheme()) {
            return mergeDrawableStates(super.onCreateDrawableState(extraSpace + extraDrawableState.length), extraDrawableState);
        } else {
            return super.onCreateDrawableState(extraSpace);
        }
    }

    @Override
    public final void refreshDrawable() {
        // Rebuilding the drawable state picks up or drops the dark-theme state.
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

    public final void setGravityMode(int gravityMode) {
        if (styleHelper == null) {
            styleHelper = new ButtonStyle();
        }
        styleHelper.setGravity(this, gravityMode);
    }

    public final void setDirection(int direction) {
        if (styleHelper == null) {
            styleHelper = new ButtonStyle();
        }
        // Unlike setGravityMode, the direction change is handed entirely to the style.
        styleHelper.setDirection(this, direction);
    }

    @Override
    public final void onDirectionChanged(boolean rtl) {
        if (styleHelper != null) {
            styleHelper.applyTo(this);
        }

        // The argument is replaced by the view's own resolved direction.
        rtl = AppUtils.isRtl(this); // Checking against desired direction
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // A child added with plain relative params keeps them and has no start or end rules.
            DirectionalLayoutParams lp = child.getLayoutParams() instanceof DirectionalLayoutParams ? (DirectionalLayoutParams) child.getLayoutParams() : null;
            if (lp != null) {
                // Both sides are written each time, so a direction switch overwrites the old
                // mapping. With startAnchor A, left to right sets ALIGN_LEFT to A; right to left
                // sets ALIGN_RIGHT to A and ALIGN_LEFT to endAnchor, which is 0, meaning no rule,
                // when unset.
                if (lp.startAnchor != 0 || lp.endAnchor != 0) {
                    lp.addRule(rtl ? ALIGN_RIGHT : ALIGN_LEFT, lp.startAnchor);
                    lp.addRule(rtl ? ALIGN_LEFT : ALIGN_RIGHT, lp.endAnchor);
                }
                if (lp.startParent || lp.endParent) {
                    // A set flag becomes RelativeLayout.TRUE, and 0 clears the rule on the other
                    // side.
                    lp.addRule(rtl ? ALIGN_PARENT_RIGHT : ALIGN_PARENT_LEFT, lp.startParent ? RelativeLayout.TRUE : 0);
                    lp.addRule(rtl ? ALIGN_PARENT_LEFT : ALIGN_PARENT_RIGHT, lp.endParent ? RelativeLayout.TRUE : 0);
                }
                if (lp.startSibling != 0 || lp.endSibling != 0) {
                    // With startSibling B, left to right places the child LEFT_OF B and right to
                    // left places it RIGHT_OF B.
                    lp.addRule(rtl ? RIGHT_OF : LEFT_OF, lp.startSibling);
                    lp.addRule(rtl ? LEFT_OF : RIGHT_OF, lp.endSibling);
                }
                // Setting the params again makes the child request layout with the rewritten
                // rules.
                child.setLayoutParams(lp);
            }
        }

        requestLayout();
        AppUtils.applyDirection(this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        directionHelper.onAttach();
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Params that fail this check are converted on add by the inherited generateLayoutParams,
        // not by the two overrides below.
        return p instanceof DirectionalLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Children added without params or inflated from XML get DirectionalLayoutParams, so their
        // start and end fields exist.
        return new DirectionalLayoutParams();
    }

    @Override
    public RelativeLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new DirectionalLayoutParams(getContext(), attrs);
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
