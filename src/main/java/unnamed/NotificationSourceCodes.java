package unnamed;

/** The event codes of notification statistics. */
public class NotificationSourceCodes {
    public static final int RECEIVED = 1;
    public static final int SHOWN = 2;
    public static final int REFRESHED = 3;
    public static final int OPENED = 4;
    public static final int APPBOY = 5;
}
