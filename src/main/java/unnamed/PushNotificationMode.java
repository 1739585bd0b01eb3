package unnamed;

/** Which pushes the user lets show. */
public enum PushNotificationMode {
    None,
    NewsOnly,
    All
}
