package unnamed;

/** A notification statistics event, posted on the EventBus for the statistics reporter. */
public class NotificationStatEvent {
    public final int code;
    public final int action;
    public final int origin;
    public final String type;
    public final boolean displayable;
    /** The time from posting to the event, where the event reports one. */
    public final long delay;

    private NotificationStatEvent(int code, int action, int origin, String type, boolean displayable, long delay) {
        this.code = code;
        this.action = action;
        this.origin = origin;
        this.type = type;
        this.displayable = displayable;
        this.delay = delay;
    }

    public NotificationStatEvent(int code, int origin, String type, boolean displayable) {
        this(code, NotificationActionCodes.ACTION_DEFAULT, origin, type, displayable, 0);
    }

    public NotificationStatEvent(int code, int action, long delay) {
        this(code, action, -1, null, true, delay);
    }

    public NotificationStatEvent(int code, int action) {
        this(code, action, 0);
    }
}
