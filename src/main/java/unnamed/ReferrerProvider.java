package unnamed;

/** The referrer that pages opened from the app see: the app itself. */
public class ReferrerProvider {
    public static String getReferrer() {
        return "android-app://" + AppCore.getContext().getPackageName();
    }
}
