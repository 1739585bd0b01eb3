package unnamed;

/** Names a popup's layout, whose root is the popup, and the listener its loading reports to. */
public class PopupDescriptor {
    final int layout;
    final PopupLoadListener listener;

    public PopupDescriptor(int layout) {
        this(layout, new PopupLoadListener() {
        });
    }

    public PopupDescriptor(int layout, PopupLoadListener listener) {
        this.layout = layout;
        this.listener = listener;
    }

    protected PopupController createController(int layout, PopupLoadListener listener, PopupContainer container) {
        return new PopupController(layout, listener, container);
    }
}
