package unnamed;

/** The registry of the app's running parts, created once at start. */
public class AppRegistry {
    public static AppRegistry instance;
}
