package unnamed;

/**
 * How news feed notifications reach this device: pushed by the news server, or polled from it.
 * Both are on unless the news feed preferences turn one off.
 */
public class NewsFeedFeatures {
    public static boolean isPushEnabled() {
        return AppCore.getPreferences(PrefsFile.NEWSFEED).getBoolean("push_enabled", true);
    }

    public static boolean isPollEnabled() {
        return AppCore.getPreferences(PrefsFile.NEWSFEED).getBoolean("poll_enabled", true);
    }
}
