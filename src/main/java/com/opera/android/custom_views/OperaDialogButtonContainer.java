/*
 * Places dialog buttons either side by side in one row or stacked one per row. onMeasure makes the
 * choice and onLayout reuses it through the stacked and contentWidth fields. A row is used only
 * when each non-gone button fits a per-button limit and all of them, with spacing, fit inside the
 * padding; otherwise every visible button is remeasured to the full inner width. Text gravity of
 * TextView children is set during measuring to match the mode. A layout-direction change reapplies
 * the button style and requests a new layout.
 */
package com.opera.android.custom_views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.opera.android.R;

import unnamed.AppUtils;
import unnamed.LayoutDirectionHelper;
import unnamed.DirectionAware;
import unnamed.ButtonStyle;

public class OperaDialogButtonContainer extends ViewGroup implements DirectionAware {
    /**
     * stacked and contentWidth are written by onMeasure and read by onLayout, so layout relies on
     * a preceding measure pass.
     */
    private boolean stacked;
    private ButtonStyle buttonStyle;
    private int contentWidth;
    private LayoutDirectionHelper directionHelper;

    public OperaDialogButtonContainer(Context context) {
        this(context, null);
    }

    public OperaDialogButtonContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OperaDialogButtonContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.directionHelper = new LayoutDirectionHelper(context, this, attrs);
        this.buttonStyle = ButtonStyle.create(context, attrs);
    }

    @Override
    public final LayoutDirectionHelper getDirectionHelper() {
        return this.directionHelper;
    }

    @Override
    public final DirectionAware asDirectionAware() {
        return AppUtils.getDirectionAware(this);
    }

    @Override
    public final void onDirectionChanged(boolean rtl) {
        if (this.buttonStyle != null) {
            this.buttonStyle.applyTo(this);
        }
        requestLayout();
        AppUtils.applyDirection(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.directionHelper.onAttach();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int visibleButtonCount = 0;
        for (int i = 0; i < getChildCount(); i++) {
            // INVISIBLE buttons are still counted and keep their space.
            if (getChildAt(i).getVisibility() != View.GONE) {
                visibleButtonCount++;
            }
        }
        Resources resources = getResources();
        if (visibleButtonCount == 0) {
            // With no visible buttons the container measures 1 pixel wide at a fixed height and
            // does not measure its children.
            setMeasuredDimension(1, resources.getDimensionPixelSize(2131492979));
            return;
        }
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        boolean rtl = this.directionHelper.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        int size = MeasureSpec.getSize(widthMeasureSpec);
        int buttonSpacing = resources.getDimensionPixelSize(R.dimen.dialog_buttons_container_padding);
        int widthWithPadding = (size - getPaddingLeft()) - getPaddingRight();
        // Example: width 600 and spacing 16 give (600 - 48) / 2 = 276, so any single button wider
        // than 276 forces stacking. The limit uses the full spec size, not the padded width.
        int maxButtonWidth = (MeasureSpec.getSize(widthMeasureSpec) - (buttonSpacing * 3)) / 2;
        this.stacked = false;
        this.contentWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                if (child.getMeasuredWidth() > maxButtonWidth) {
                    this.stacked = true;
                    break;
                }
                // Spacing goes only between buttons: widths 100 and 120 with spacing 16 give 236.
                if (this.contentWidth != 0) {
                    this.contentWidth += buttonSpacing;
                }
                this.contentWidth += child.getMeasuredWidth();
            }
        }
        // Stacks when a button was too wide or the row would exceed the inner width; a row takes
        // the full spec width and a fixed height.
        if (this.stacked || this.contentWidth > widthWithPadding) {
            this.stacked = true;
        } else {
            int height = resources.getDimensionPixelSize(R.dimen.dialog_buttons_container_height);
            setTextGravity(Gravity.CENTER);
            setMeasuredDimension(size, height);
            return;
        }
        // In stacked mode onLayout starts from the left padding, so this value is not used for
        // placement there.
        this.contentWidth = widthWithPadding;
        int stackedButtonHeight = resources.getDimensionPixelSize(R.dimen.dialog_buttons_container_height_stacked);
        // Stacked text aligns to the end side: LEFT in RTL, RIGHT otherwise, and centred
        // vertically in both.
        setTextGravity((rtl ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                // Every stacked button gets the full inner width and the same fixed height.
                child.measure(MeasureSpec.makeMeasureSpec(widthWithPadding, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(stackedButtonHeight, MeasureSpec.EXACTLY));
            }
        }
        // Example: 3 visible buttons 48 high with 8 padding top and bottom give 160. INVISIBLE
        // buttons count here too.
        setMeasuredDimension(size, (visibleButtonCount * stackedButtonHeight) + (getPaddingTop() + getPaddingBottom()));
    }

    /**
     * Only TextView children change, gone ones included.
     */
    private void setTextGravity(int gravity) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setGravity(gravity);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        boolean rtl = this.directionHelper.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        // Stacked buttons and RTL rows go in reverse child order, so the last child lands at the
        // top of a stack or at the left of an RTL row.
        boolean reverseChildOrder = this.stacked || rtl;
        Resources resources = getResources();
        // Row height inside the padding, used to centre each button vertically.
        int buttonHeight = (resources.getDimensionPixelSize(R.dimen.dialog_buttons_container_height) - getPaddingTop()) - getPaddingBottom();
        int stackedButtonHeight = resources.getDimensionPixelSize(R.dimen.dialog_buttons_container_height_stacked);
        int buttonSpacing = resources.getDimensionPixelSize(R.dimen.dialog_buttons_container_padding);
        // LTR rows are right-aligned: width 600, right padding 8 and contentWidth 236 start the
        // first button at 356. RTL rows and stacks start at the left padding.
        int buttonLeft = (this.stacked || rtl) ? getPaddingLeft() : (getWidth() - getPaddingRight()) - this.contentWidth;
        int buttonTop = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            int childIndex = reverseChildOrder ? (getChildCount() - 1) - i : i;
            View child = getChildAt(childIndex);
            if (child.getVisibility() != View.GONE) {
                int topMargin;
                if (this.stacked) {
                    topMargin = 0;
                } else {
                    // Example: row height 40 and a button 36 high give a 2-pixel offset.
                    topMargin = (buttonHeight - child.getMeasuredHeight()) / 2;
                }
                child.layout(buttonLeft, buttonTop + topMargin, buttonLeft + child.getMeasuredWidth(), (buttonTop + topMargin) + child.getMeasuredHeight());
                if (this.stacked) {
                    // Stacked buttons advance by the fixed row height; row buttons advance by
                    // their width plus spacing.
                    buttonTop += stackedButtonHeight;
                } else {
                    buttonLeft += buttonSpacing + child.getMeasuredWidth();
                }
            }
        }
    }
}
