/*
 * A linear layout with an extra selected flag that is merged into its drawable state, so drawables
 * keyed on lm_state_selected react to it. setExtraState stores a changed value, refreshes the
 * drawable state, passes the value to AppUtils.propagateSelectedState and calls an overridable
 * hook.
 */
package com.opera.android.custom_views;

import android.content.Context;
import android.util.AttributeSet;

import com.opera.android.R;

import unnamed.AppUtils;
import unnamed.SelectionAware;

public class PrivateLinearLayout extends LayoutDirectionLinearLayout implements SelectionAware {
    private static final int[] selectedStateSet = new int[] { R.attr.lm_state_selected };
    protected boolean selected;

    public PrivateLinearLayout(Context context) {
        super(context);
    }

    public PrivateLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PrivateLinearLayout(Context context, AttributeSet attrs, int defStyleRes) {
        super(context, attrs);
    }

    @Override
    public void setExtraState(boolean selected) {
        // Unchanged values are ignored, so the hook fires only on real changes.
        if (this.selected != selected) {
            this.selected = selected;
            // The flag must be stored first, since refreshing calls onCreateDrawableState, which
            // reads it.
            refreshDrawableState();
            AppUtils.propagateSelectedState(this, selected);
            onSelectedStateChanged();
        }
    }

    public void onSelectedStateChanged() {
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        int[] drawableState;
        if (this.selected) {
            // Extra slots are reserved for the selected state so that mergeDrawableStates has room
            // to add it.
            drawableState = super.onCreateDrawableState(selectedStateSet.length + extraSpace);
            mergeDrawableStates(drawableState, selectedStateSet);
        } else {
            drawableState = super.onCreateDrawableState(extraSpace);
        }
        return drawableState;
    }

    protected final boolean isSelectedState() {
        return this.selected;
    }
}
