package unnamed;

/** What ended or showed a popup, as its events and callbacks report it. */
public enum ActionType {
    SHOW,
    CONFIRM,
    DISMISS,
    CLEARED,
    DISMISSED
}
