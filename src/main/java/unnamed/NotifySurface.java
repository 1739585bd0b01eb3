package unnamed;

/** The kind of notification that a statistics event is about. */
public enum NotifySurface {
    DEFAULT,
    OTHER,
    NEWSFEED,
    DISCOVER,
    NEWS,
    APPBOY,
    FIREBASE,
    NOTIFICATION
}
