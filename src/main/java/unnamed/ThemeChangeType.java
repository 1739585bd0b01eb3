/*
 * Whether the theme chooser changed the theme or left it as it was.
 */
package unnamed;

public enum ThemeChangeType {
    CHANGED,
    UNCHANGED
}
