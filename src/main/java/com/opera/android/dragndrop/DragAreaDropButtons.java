/*
 * A row of drop buttons that lays them out, switches them between states together, and turns drag
 * callbacks into button selection and the helper's drop action. Measuring first lets each visible
 * button show its label and finds the widest one; if that button ends up narrower than its label
 * after the normal pass, all labels are switched off and the row is measured again. applyState
 * sets the row's visibility and a state for either one drop area's buttons or every child button.
 * A drop posts an event with the dragged object and the button's type.
 */
package com.opera.android.dragndrop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.opera.android.R;
import com.opera.android.custom_views.LayoutDirectionLinearLayout;

import java.util.List;

import unnamed.DimensionUtils;
import unnamed.DragDropHelper;
import unnamed.DropAction;
import unnamed.DropArea;
import unnamed.DropButtonState;
import unnamed.DropButtonType;
import unnamed.DropEvent;
import unnamed.DropTargetListener;
import unnamed.EventBus;
import unnamed.ItemCallback;

public class DragAreaDropButtons extends LayoutDirectionLinearLayout implements DropTargetListener {

    /**
     * If an exit comes right after an enter, with no move between, the exit leaves the action set
     * by that enter in place.
     */
    private boolean justEntered;

    public DragAreaDropButtons(Context context) {
        super(context);
    }

    public DragAreaDropButtons(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        List<DragAreaDropButton> views = DimensionUtils.getChildren(this, DragAreaDropButton.class);
        // choose longest button
        DragAreaDropButton widestButton = null;
        int widestLabelWidth = 0;
        for (DragAreaDropButton view : views) {
            if (view.state != DropButtonState.HIDDEN) {
                // Turning the label on first means the unconstrained measure below includes the
                // full label width.
                view.setActive(true);
                int unspecifiedSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                view.measure(unspecifiedSpec, unspecifiedSpec);
                int labelWidth = view.textView.getMeasuredWidth();
                // Strict comparison keeps the first button on ties; the first visible button is
                // always taken as a start.
                if (widestButton == null || labelWidth > widestLabelWidth) {
                    widestLabelWidth = labelWidth;
                    widestButton = view;
                }
            }
        }
        // check that all fit to screen
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example: a label 120 px wide in a button measured at 90 px gives 90 < 120, so all labels
        // are hidden; otherwise labels stay on from the loop above.
        if (widestButton != null && widestButton.getMeasuredWidth() < widestLabelWidth) {
            // if not - hide labels and measure buttons again
            for (DragAreaDropButton view : views) {
                // Applies to every button, hidden ones included, before the second pass.
                view.setActive(false);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public final void applyState(final int state, DropArea area) {
        switch (state) {
            case DropButtonState.HIDDEN:
                // INVISIBLE keeps the row's space in the layout; unlisted state values leave
                // visibility as it is.
                setVisibility(View.INVISIBLE);
                break;
            case DropButtonState.SELECTED:
            case DropButtonState.NORMAL:
                setVisibility(View.VISIBLE);
                break;
        }
        // With an area, only that area's buttons change state; other children keep theirs.
        if (area != null) {
            int maxTextSize = 0;
            for (DropButtonType type : area.buttonTypes) {
                DragAreaDropButton button = (DragAreaDropButton) findViewById(type.viewId);
                button.setState(state);
                maxTextSize = (int) Math.max(maxTextSize, button.textView.getTextSize());
            }
            View spacer = findViewById(R.id.drop_wight_spacer);
            // The spacer is shown only between two or more buttons.
            spacer.setVisibility(area.buttonTypes.size() == 1 ? View.GONE : View.VISIBLE);
            ViewGroup.LayoutParams params = spacer.getLayoutParams();
            if (params.height != maxTextSize) {
                // The spacer height is twice the largest label text size, so a text size of 16 px
                // gives 32 px.
                params.height = maxTextSize * 2;
                spacer.setLayoutParams(params);
            }
        } else {
            // Without an area, every child drop button gets the state.
            DimensionUtils.forEachChild(this, DragAreaDropButton.class, new ItemCallback() {
                @Override
                public void onItem(Object item) {
                    ((DragAreaDropButton) item).setState(state);
                }
            });
        }
    }

    @Override
    public final void onDragStarted(DragDropHelper dndHelper, Object object, View forView, float posX, float posY) {
        // justEntered is true only between an enter and the next start, move or end.
        justEntered = false;
    }

    @Override
    public final void onDragEntered(DragDropHelper dndHelper, Object object, View forView) {
        // The view id picks both the button to select and the drop action of its type.
        int id = forView.getId();
        selectButton(id, true);
        dndHelper.setDropAction(DropButtonType.fromId(id).dropAction);
        justEntered = true;
    }

    @Override
    public final void onDragExited(DragDropHelper dndHelper, Object object, View forView) {
        selectButton(forView.getId(), false);
        if (!justEntered) {
            // Cleared only when no enter came right before, so moving straight onto another button
            // keeps its action.
            dndHelper.setDropAction(DropAction.NONE);
        }
    }

    @Override
    public final void onDragMoved(DragDropHelper dndHelper, Object object, View forView, float posX, float posY) {
        justEntered = false;
    }

    @Override
    public final void onDropped(DragDropHelper dndHelper, Object object, View forView, float posX, float posY) {
        // forView must be a drop button, since its type goes into the event.
        EventBus.post(new DropEvent(object, ((DragAreaDropButton) forView).type));
    }

    @Override
    public final void onDragEnded(DragDropHelper dndHelper, Object object, View forView) {
        // The button is deselected but the helper's drop action is left unchanged.
        selectButton(forView.getId(), false);
        justEntered = false;
    }

    private void selectButton(int id, boolean set) {
        DragAreaDropButton button = (DragAreaDropButton) findViewById(id);
        // Hidden buttons are left hidden, since selecting would show them.
        if (button.state != DropButtonState.HIDDEN) {
            button.setState(set ? DropButtonState.SELECTED : DropButtonState.NORMAL);
        }
    }

}
