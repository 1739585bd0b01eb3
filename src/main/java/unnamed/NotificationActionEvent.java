package unnamed;

/** Posted when the user acts on a download notice. */
public class NotificationActionEvent {
    public final NotificationAction action;
    public final DownloadNotificationReason reason;

    public NotificationActionEvent(NotificationAction action, DownloadNotificationReason reason) {
        this.action = action;
        this.reason = reason;
    }
}
