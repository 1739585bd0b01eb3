package unnamed;

/** Told when a popup's layout is loaded, when its load is cancelled, and when it is unloaded. */
public abstract class PopupLoadListener {
    public void onLoad(PopupHost host) {
    }

    public void onLoadCancelled() {
    }

    public void onUnload() {
    }
}
