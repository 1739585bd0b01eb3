package unnamed;

/** State of the running app, created once on the UI thread at start. */
public class AppState {
    public static AppState instance;
}
