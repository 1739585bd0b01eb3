/*
 * A clickable, focusable text view that keeps its own checked flag and shows it through drawable
 * state, a check-mark drawable and accessibility data. A click runs performClick, then toggle,
 * then setChecked. setChecked stores the flag, rebuilds the drawable state (adding state_checked
 * while checked), which makes drawableStateChanged invalidate the check mark, and then notifies
 * the listener. Layout attributes supply the style and the initial checked value; the check-mark
 * drawable is only created when the style is not 3.
 */
package com.opera.android.custom_views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Checkable;

import unnamed.CheckBoxDrawable;
import unnamed.CheckBoxListener;
import unnamed.ResourceIds;
import unnamed.ThemeAware;

public class CheckBox extends StylingTextView implements Checkable, ThemeAware {
    /**
     * Appended to the drawable state only while checked, so selectors and the check-mark drawable
     * can pick their checked look.
     */
    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};
    /**
     * Called after each real change of the checked value, never when the same value is set again.
     */
    public CheckBoxListener listener;
    private boolean checked;
    private CheckBoxDrawable drawable;
    /**
     * Defaults to 2, which puts the check mark at the end when no attribute overrides it.
     */
    private int style;

    @Override
    public final void onThemeChanged() {
        super.onThemeChanged();
        // Only redraws when a check-mark drawable exists; style 3 leaves it null.
        if (this.drawable != null) {
            this.invalidate();
        }
    }

    public CheckBox(Context context) {
        super(context);
        this.style = 2;
        this.setClickable(true);
        this.setFocusable(true);
    }

    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.style = 2;
        this.setClickable(true);
        this.setFocusable(true);
        this.applyAttributes(context, attrs);
    }

    public CheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.style = 2;
        this.setClickable(true);
        this.setFocusable(true);
        this.applyAttributes(context, attrs);
    }

    @Override
    public boolean performClick() {
        // The flag flips before the superclass runs any click listener, so such a listener already
        // reads the new value.
        this.toggle();
        boolean handled = super.performClick();
        // A click the superclass handled has already played its sound there, so the sound is
        // played here only when no listener took the click.
        if(!handled) {
            this.playSoundEffect(SoundEffectConstants.CLICK);
        }

        return handled;
    }

    @Override
    public void toggle() {
        this.setChecked(!this.checked);
    }

    @Override
    public boolean isChecked() {
        return this.checked;
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the current value does nothing: no state refresh and no listener call.
        if(this.checked != checked) {
            this.checked = checked;
            this.refreshDrawableState();
            if(this.listener != null) {
                this.listener.onCheckedChanged(this);
            }
        }
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so the checked state fits when merged into the array the
        // superclass builds.
        return this.isChecked() ? mergeDrawableStates(super.onCreateDrawableState(extraSpace + 1), CheckBox.CHECKED_STATE_SET) : super.onCreateDrawableState(extraSpace);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if(this.drawable != null) {
            this.drawable.invalidateSelf();
        }
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setChecked(this.checked);
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setChecked(this.checked);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, ResourceIds.Checkbox);
        this.style = array.getInteger(0, this.style);
        // Goes through setChecked, so a checked attribute also refreshes the drawable state; the
        // listener is still null during construction, so it is not told.
        this.setChecked(array.getBoolean(1, false));
        array.recycle();
        // Style 3 shows no check mark; styles 1 and 2 place it at the start or the end.
        if(this.style != 3) {
            this.drawable = new CheckBoxDrawable(this, context);
            CheckBoxDrawable startDrawable = this.style == 1 ? this.drawable : null;
            CheckBoxDrawable endDrawable = this.style == 2 ? this.drawable : null;
            this.setDrawables(startDrawable, endDrawable, true);
        }
    }
}
