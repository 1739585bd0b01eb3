package unnamed;

/** Why a download notification with an action was shown; sent as its ordinal. */
public enum DownloadNotificationReason {
    METERED_NETWORK;

    public static DownloadNotificationReason fromInt(int value) {
        if (value < 0 || value >= values().length) {
            throw new IllegalArgumentException("No download notification reason " + value);
        }
        return values()[value];
    }
}
