package unnamed;

/** Reports a sign-in popup's shortcut and consent boxes when it is shown, confirmed or dismissed. */
public class PopupEvent {
    public final boolean shortcutChecked;
    public final boolean shortcutAdded;
    public final ActionType action;
    public final boolean consentShown;
    public final boolean consentChecked;
    public final boolean consentGiven;

    public PopupEvent(boolean shortcutChecked, boolean shortcutAdded, ActionType action, boolean consentShown,
            boolean consentChecked, boolean consentGiven) {
        this.shortcutChecked = shortcutChecked;
        this.shortcutAdded = shortcutAdded;
        this.action = action;
        this.consentShown = consentShown;
        this.consentChecked = consentChecked;
        this.consentGiven = consentGiven;
    }
}
