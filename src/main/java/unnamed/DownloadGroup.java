package unnamed;

/** The groups that the download notifications are bundled in, each under a summary. */
public enum DownloadGroup {
    ACTIVE,
    PAUSED,
    /** Downloads held as unsafe until the user allows them; nothing in this build holds one. */
    UNSAFE;

    static DownloadGroup of(DownloadItem item) {
        return item.getProgress().paused ? PAUSED : ACTIVE;
    }
}
