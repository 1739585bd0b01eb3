package unnamed;

/** The Appboy marketing SDK's part in the app. */
public class AppboyIntegration {
    /** This build carries the Appboy integration. */
    public static boolean isEnabled() {
        return true;
    }
}
