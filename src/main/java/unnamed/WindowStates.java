package unnamed;

/** A synced window's state; the Java side keeps the native numbering. */
public final class WindowStates {
    private WindowStates() {
    }

    public static int fromNative(int windowState) {
        return windowState;
    }
}
