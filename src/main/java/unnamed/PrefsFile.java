/*
 * Each constant names a SharedPreferences file. fileName is the name used to open it, as
 * PendingNotificationStore does with PUSH_NOTIFICATIONS.
 */
package unnamed;

/** The app's SharedPreferences files. */
public enum PrefsFile {
    SETTINGS("settings"),
    GENERAL("general"),
    PUSH_NOTIFICATIONS("push_notifications"),
    NEWSFEED("newsfeed"),
    FACEBOOK_NOTIFICATIONS("facebook_notifications"),
    CRASH_HANDLER("crash_handler"),
    OSP_STATS("osp_stats"),
    DATA_USAGE("data_usage");

    public final String fileName;

    PrefsFile(String fileName) {
        this.fileName = fileName;
    }
}
