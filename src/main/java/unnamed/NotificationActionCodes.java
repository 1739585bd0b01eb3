package unnamed;

/** The action codes of notification statistics. */
public class NotificationActionCodes {
    public static final int ACTION_DEFAULT = 0;
    public static final int RECEIVED = 1;
}
