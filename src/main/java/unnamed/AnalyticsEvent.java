package unnamed;

/** A user action that the app tracks. AppUtils.sendEvent posts it on the EventBus. */
public class AnalyticsEvent {
    public final EventType type;

    public AnalyticsEvent(EventType type) {
        this.type = type;
    }
}
