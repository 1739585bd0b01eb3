/*
 * The three stages of a default-browser popup: shown, confirmed, cancelled.
 */
package unnamed;

public enum DefaultBrowserChoice {
    SHOWN,
    CONFIRMED,
    CANCELLED
}
