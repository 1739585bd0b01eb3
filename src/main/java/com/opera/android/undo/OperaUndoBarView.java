/*
 * Extends an undo bar with two layouts: a message area and undo button split by a divider, or the
 * button alone on one full background. onFinishInflate looks up the child views and must run
 * before updateVisibility, which uses them. setMessage re-runs updateVisibility after each change
 * so the layout follows the message.
 */
package com.opera.android.undo;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.allavel.libs.undobar.UndoBarView;
import com.opera.android.custom_views.StylingTextView;

import unnamed.AppUtils;
import unnamed.DimensionUtils;

public class OperaUndoBarView extends UndoBarView {

    private View messageContainer;

    private View divider;

    public TextView undoButton;

    public StylingTextView messageView;

    public OperaUndoBarView(Context context) {
        super(context);
    }

    public OperaUndoBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OperaUndoBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        undoButton = (TextView) findViewById(R.id.undobar_button);
        messageContainer = findViewById(R.id.undo_bar_message_container);
        messageView = (StylingTextView) findViewById(R.id.undo_bar_message);
        // Adjusts the message text size once, at inflation.
        DimensionUtils.applyTextSize(messageView);
        divider = findViewById(R.id.undo_bar_divider);

        // by default the button is disabled
        undoButton.setEnabled(false);

        updateVisibility();
    }

    public final void updateVisibility() {
        // A message counts as present when it has text or an icon, so an icon with empty text
        // still gets the split layout.
        boolean showMessage = !TextUtils.isEmpty(messageView.getText()) ||
                messageView.icon != null;
        if (showMessage) {
            divider.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.VISIBLE);
            // In a right-to-left layout the button and message container swap backgrounds: the
            // button takes undo_left and the message undo_right, and the reverse in left-to-right.
            boolean isRtl = AppUtils.isRtl(messageContainer);
            undoButton.setBackgroundResource(isRtl ? R.drawable.undo_left : R.drawable.undo_right);
            messageContainer.setBackgroundResource(!isRtl ? R.drawable.undo_left : R.drawable.undo_right);
            // The bar's own background is cleared here because the two halves carry their own.
            setBackgroundResource(0);
        }
        else {
            divider.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            // With no message the button drops its background and the whole bar takes the full
            // shape instead.
            undoButton.setBackgroundResource(0);
            setBackgroundResource(R.drawable.undo_full);
        }
    }

    /**
     * Recomputes visibility and backgrounds after super.setMessage, from the message view's current
     * text.
     */
    @Override
    public final void setMessage(CharSequence message) {
        super.setMessage(message);
        updateVisibility();
    }
}
