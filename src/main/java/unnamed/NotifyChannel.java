package unnamed;

/** The step of a notification's life that a statistics event reports. */
public enum NotifyChannel {
    RECEIVED,
    DISCARDED,
    REFRESHED,
    SHOWN,
    APPBOY
}
