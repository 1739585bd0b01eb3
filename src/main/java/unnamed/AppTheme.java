package unnamed;

/** The app's colour themes. */
public enum AppTheme {
    RED,
    BLUE,
    PURPLE,
    GREEN,
    HOKI,
    ECLIPSE
}
