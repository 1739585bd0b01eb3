package unnamed;

/** Posted when a setting's effective value changes. */
public class SettingChangedEvent {
    public final String key;
    public final String value;

    public SettingChangedEvent(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
