/*
 * The stages of a popup, from opening through open and closing to closed.
 */
package unnamed;

public enum PopupState {
    OPENING,
    OPEN,
    CLOSING,
    CLOSED
}
