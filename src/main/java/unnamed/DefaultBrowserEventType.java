/*
 * Which default-browser action an event reports: clearing, automatic or settings.
 */
package unnamed;

public enum DefaultBrowserEventType {
    ClearDefault,
    AutomaticSetDefault,
    SettingsSetDefault
}
