/*
 * A drop-target button whose look follows a state value and an active flag. The constructors
 * resolve a button type from the view id, inflation binds the first child as the label view, and
 * every change through setActive or setState redraws icon, text color, label and visibility in one
 * place. Hidden takes the view out of layout; normal and selected show it with the plain or active
 * icon and color. The label text is shown only while the button is active.
 */
package com.opera.android.dragndrop;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.opera.android.R;
import com.opera.android.custom_views.LayoutDirectionFrameLayout;
import com.opera.android.custom_views.StylingTextView;

import unnamed.DrawableLoader;
import unnamed.DropButtonState;
import unnamed.DropButtonType;
import unnamed.ResourceUtils;

public class DragAreaDropButton extends LayoutDirectionFrameLayout {

    /*package*/
    StylingTextView textView;

    /*package*/
    int state = DropButtonState.HIDDEN;

    /*package*/
    DropButtonType type = DropButtonType.TRASH_CAN;

    /**
     * Resolved once from the type and applied only in the selected state.
     */
    private int textColor;

    private boolean active;

    public DragAreaDropButton(Context context) {
        super(context);
        loadType();
    }

    public DragAreaDropButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadType();
    }

    public DragAreaDropButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadType();
    }

    private void loadType() {
        // The type depends on the view id, so the id must already be known when the constructor
        // runs, as it is when attributes come from layout XML.
        type = DropButtonType.fromId(getId());
        textColor = ResourceUtils.getColor(getContext(), type.activeTextColorRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The first child must be a StylingTextView, or this cast fails.
        textView = (StylingTextView) getChildAt(0);
    }

    public final void setActive(boolean active) {
        // Unchanged values return early, so drawables are not reloaded and text not reset;
        // setState uses the same guard.
        if (this.active == active) {
            return;
        }
        this.active = active;
        refreshView();
    }

    public final void setState(int state) {
        if (this.state == state) {
            return;
        }
        this.state = state;
        refreshView();
    }

    private void refreshView() {
        Drawable drawable;
        int visibility = View.GONE;
        // Any state value other than the three named ones keeps the view visible with no icon.
        switch (state) {
            case DropButtonState.HIDDEN:
                clearAnimation();
                drawable = null;
                break;
            case DropButtonState.NORMAL:
                textView.setTextColor(ResourceUtils.getColorStateList(getContext(), R.color.drop_button_text_unselected_color));
                drawable = DrawableLoader.getDrawable(getContext(), type.iconRes);
                visibility = View.VISIBLE;
                break;
            case DropButtonState.SELECTED:
                textView.setTextColor(textColor);
                drawable = DrawableLoader.getDrawable(getContext(), type.activeIconRes);
                visibility = View.VISIBLE;
                break;
            default:
                drawable = null;
                visibility = View.VISIBLE;
                break;
        }
        setVisibility(visibility);
        textView.setDrawables(drawable, null, true);
        // With active false the text becomes null, leaving only the icon; the parent row uses this
        // when labels do not fit.
        textView.setText(active ? getResources().getString(type.labelRes) : null);
    }

}
