package unnamed;

/** Posted when a default-browser popup is shown, confirmed or cancelled. */
public class DefaultBrowserEvent {
    public final DefaultBrowserEventType type;
    public final DefaultBrowserChoice choice;

    public DefaultBrowserEvent(DefaultBrowserEventType type, DefaultBrowserChoice choice) {
        this.type = type;
        this.choice = choice;
    }
}
