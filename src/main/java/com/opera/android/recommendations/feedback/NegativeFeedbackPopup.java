/*
 * Builds a popup that lists feedback choices, one row per item, and passes the tapped choice to
 * that item. createPopup returns a descriptor that pairs the popup layout with a load listener.
 * When the host loads the popup, the listener inflates a row for every item into the container
 * found in onFinishInflate and fills in its icon, title and subtitle. A tap disables the popup and
 * all its rows through setEnabled, calls the item's onSelected, then dismisses. Inflation must
 * therefore finish before the popup loads or is enabled.
 */
package com.opera.android.recommendations.feedback;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.opera.android.R;
import com.opera.android.custom_views.StylingImageView;

import java.util.List;

import unnamed.BasePopupView;
import unnamed.FeedbackItem;
import unnamed.PopupDescriptor;
import unnamed.PopupHost;
import unnamed.PopupLoadListener;

public class NegativeFeedbackPopup extends BasePopupView {
    public static PopupDescriptor createPopup(final List<FeedbackItem> items) {
        return new PopupDescriptor(R.layout.negative_feedback_popup, new PopupLoadListener() {
            @Override
            public void onLoad(final PopupHost popup) {
                // The cast assumes that the host loaded for this descriptor is a
                // NegativeFeedbackPopup; any other host type throws ClassCastException.
                final NegativeFeedbackPopup feedbackPopup = (NegativeFeedbackPopup) popup;
                final LayoutInflater inflater = LayoutInflater.from(feedbackPopup.getContext());
                for (final FeedbackItem item : items) {
                    // Passing false as attachToRoot gives the row the container's layout params
                    // without attaching it; the row is added explicitly at the end of the loop. An
                    // empty list leaves the container with no rows.
                    View view = inflater.inflate(
                            R.layout.negative_feedback_popup_item, feedbackPopup.container, false);
                    ((StylingImageView) view.findViewById(R.id.feedback_item_icon)).setImageResource(item.iconResId);
                    ((TextView) view.findViewById(R.id.feedback_item_title)).setText(item.title);
                    ((TextView) view.findViewById(R.id.feedback_item_subtitle)).setText(item.subtitle);
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Disabling comes first because the setEnabled override below cascades
                            // to every row, and disabled views do not fire their click listeners
                            // during the selection.
                            feedbackPopup.setEnabled(false);
                            item.onSelected();
                            feedbackPopup.dismiss();
                        }
                    });
                    feedbackPopup.container.addView(view);
                }
            }

            @Override
            public void onUnload() {

            }
        });
    }

    /**
     * Assigned in onFinishInflate and null until then, so both the load listener and setEnabled
     * depend on inflation having finished.
     */
    ViewGroup container;

    public NegativeFeedbackPopup(Context context) {
        super(context);
    }

    public NegativeFeedbackPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NegativeFeedbackPopup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        container = (ViewGroup) findViewById(R.id.container);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // Rows are children of the container, not direct children of the popup, so enabling has to
        // be copied to each of them here.
        final int childCount = container.getChildCount();
        for (int i = 0; i < childCount; i++) {
            container.getChildAt(i).setEnabled(enabled);
        }
    }
}
