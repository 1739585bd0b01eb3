package unnamed;

/** Holds the factory that builds the notifications of Appboy pushes. */
public class AppboyNotifications {
    private static OperaNotificationFactory factory;

    public static OperaNotificationFactory getFactory() {
        return factory;
    }

    public static void setFactory(OperaNotificationFactory notificationFactory) {
        factory = notificationFactory;
    }
}
