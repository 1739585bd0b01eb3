package unnamed;

/** A silent push that only checks that the app is still installed arrived. */
public class TrackingPushEvent {
}
