package unnamed;

/** The service a push came through. */
public enum PushProvider {
    APPBOY,
    FIREBASE
}
