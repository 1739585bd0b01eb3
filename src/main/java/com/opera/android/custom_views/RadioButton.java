/*
 * Text view acting as a radio button: a click only ever checks it, and checking it unchecks every
 * other RadioButton that DimensionUtils.forEachChild visits in its parent. Each change notifies
 * the group listener, adds state_checked to the drawable state so the radio drawable redraws, and
 * is reported to accessibility.
 */
package com.opera.android.custom_views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Checkable;

import unnamed.ThemeAware;
import unnamed.ResourceIds;
import unnamed.CheckedStateListener;
import unnamed.RadioButtonDrawable;
import unnamed.DimensionUtils;
import unnamed.Visitor;

public class RadioButton extends StylingTextView implements Checkable, ThemeAware
{
    /**
     * Notified of every checked-state change, before siblings are unchecked.
     */
    public CheckedStateListener group;

    public RadioButton(Context context)
    {
        this(context, null);
    }

    public RadioButton(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public RadioButton(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        setFocusable(true);

        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.RadioButton);
        setChecked(a.getBoolean(0, false));
        a.recycle();

        setDrawables(drawable, null, true);
    }

    private boolean checked;

    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    /**
     * Field initializers run after the superclass constructor, so this exists before the
     * constructor calls setChecked.
     */
    private RadioButtonDrawable drawable = new RadioButtonDrawable(this, getContext());

    @Override
    public boolean performClick()
    {
        // Toggling first lets click listeners see the new state; View.performClick plays the click
        // sound only when it runs a listener, so it is played here otherwise.
        toggle();
        boolean handled = super.performClick();
        if (!handled)
            playSoundEffect(SoundEffectConstants.CLICK);
        return handled;
    }

    @Override
    public void toggle()
    {
        // A checked button stays checked when clicked again.
        if (!isChecked())
            setChecked(true);
    }

    @Override
    public boolean isChecked()
    {
        return checked;
    }

    @Override
    public void setChecked(boolean checked)
    {
        if (this.checked != checked)
        {
            this.checked = checked;
            refreshDrawableState();

            if (group != null)
                group.onCheckedStateChanged(this);

            // uncheck the sibling radio buttons
            if (checked && getParent() != null)
                DimensionUtils.forEachChild((View) getParent(), RadioButton.class,
                        new Visitor()
                        {
                            @Override
                            public final void visit(Object child)
                            {
                                RadioButton radio = (RadioButton) child;
                                // Unchecking a sibling does not cascade, since only checking
                                // visits siblings.
                                if (radio != RadioButton.this)
                                    radio.setChecked(false);
                            }
                        });
        }
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace)
    {
        final int[] drawableState;
        if (isChecked())
        {
            // One extra slot is reserved for state_checked before merging it in.
            drawableState = super.onCreateDrawableState(extraSpace + 1);
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        else
        {
            drawableState = super.onCreateDrawableState(extraSpace);
        }
        return drawableState;
    }

    @Override
    protected void drawableStateChanged()
    {
        super.drawableStateChanged();
        drawable.invalidateSelf();
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event)
    {
        super.onInitializeAccessibilityEvent(event);
        event.setChecked(checked);
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info)
    {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setChecked(checked);
    }

    @Override
    public final void onThemeChanged()
    {
        super.onThemeChanged();
        invalidate();
    }
}
