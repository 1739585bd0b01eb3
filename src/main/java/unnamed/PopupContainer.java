/*
 * Shows one popup at a time over a dimmer in a root view group. show has the descriptor build a
 * controller, which inflates the popup and calls add. Unloading ends in remove, which frees the
 * slot for the next popup.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.opera.android.Dimmer;

/**
 * Shows popups over the activity's content, one at a time, over a dimmer; a tap on the dimmer
 * dismisses the popup. A popup asked for while another is shown is cancelled.
 */
public class PopupContainer {
    final ViewGroup root;
    private final Dimmer dimmer;
    private PopupController current;

    public PopupContainer(ViewGroup root) {
        this.root = root;
        dimmer = new Dimmer(root.getContext());
        dimmer.setBackgroundColor(0x99000000);
        dimmer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap when no popup is current does nothing.
                if (current != null) {
                    current.popup.dismiss();
                }
            }
        });
    }

    public void show(PopupDescriptor descriptor) {
        PopupController controller = descriptor.createController(descriptor.layout, descriptor.listener, this);
        // While a popup is current, the new controller is never shown; cancel gives its listener
        // onLoadCancelled.
        if (current != null) {
            controller.cancel();
            return;
        }
        // current is set before show, so a popup asked for from within the listener's onLoad is
        // cancelled too.
        current = controller;
        controller.show();
    }

    @Subscribe
    public void onShowSlideDialog(ShowSlideDialogEvent event) {
        show(event.descriptor);
    }

    void add(BasePopupView popup) {
        // The dimmer is added first, so the popup added after it draws above it.
        root.addView(dimmer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ((FrameLayout.LayoutParams) popup.getLayoutParams()).gravity = popup.getDialogGravity();
        root.addView(popup);
        popup.show(dimmer);
    }

    void remove(BasePopupView popup) {
        root.removeView(popup);
        root.removeView(dimmer);
        // Clearing current lets the next show go ahead.
        current = null;
    }
}
