package unnamed;

/** Posted when the soft keyboard is taken to have shown or hidden. */
public class KeyboardVisibilityEvent {
    public final boolean visible;

    public KeyboardVisibilityEvent(boolean visible) {
        this.visible = visible;
    }
}
