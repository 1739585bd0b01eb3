/*
 * Carries one popup through its life. show inflates the layout against the container's root
 * without attaching it, links the popup back to this controller, lets the listener fill it, then
 * has the container add it. unload removes it and tells the listener.
 */
package unnamed;

import android.view.LayoutInflater;

/** Loads one popup's layout into its container, shows it, and unloads it once it has closed. */
public class PopupController {
    private final int layout;
    private final PopupLoadListener listener;
    private final PopupContainer container;
    BasePopupView popup;

    public PopupController(int layout, PopupLoadListener listener, PopupContainer container) {
        this.layout = layout;
        this.listener = listener;
        this.container = container;
    }

    void show() {
        // Inflating with root as the parent but unattached gives the popup root's kind of layout
        // params, which add then edits.
        popup = (BasePopupView) LayoutInflater.from(container.root.getContext()).inflate(layout, container.root, false);
        popup.controller = this;
        listener.onLoad(popup);
        container.add(popup);
    }

    void cancel() {
        listener.onLoadCancelled();
    }

    void unload() {
        // popup is set only in show, so show must have run first.
        container.remove(popup);
        listener.onUnload();
    }
}
