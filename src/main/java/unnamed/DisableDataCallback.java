/*
 * Three outcomes: continue, cancel, or closed with the ActionType taken.
 */
package unnamed;

public interface DisableDataCallback {
    void onContinue();

    void onCancel();

    void onClosed(ActionType action);
}
