package unnamed;

/** Sets up what pushes need before they are handled. */
public class PushInit {
    /** Creates the notification channels that pushes post to; doing it again changes nothing. */
    public static void init() {
        NotificationSetup.init();
    }
}
