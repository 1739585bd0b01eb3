package unnamed;

/** Posted when the theme chooser closes. */
public class ThemeChangedEvent {
    public final ThemeChangeType type;

    public ThemeChangedEvent(ThemeChangeType type) {
        this.type = type;
    }
}
