/*
 * Wraps one Stat whose channel and surface are fixed at construction. Chained setters fill its
 * optional fields, and each setter changes that same Stat. The second constructor takes the
 * surface from the push. Fields left unset stay null, or zero for timestamp.
 */
package unnamed;

/** Builds the statistics event of one step of a notification's life; post its event. */
public class NotificationStatBuilder {
    /** The event: the step, the kind of notification and what is known of it. */
    public static class Stat {
        public final NotifyChannel channel;
        public final NotifySurface surface;
        public PayloadStatus payloadStatus;
        public DropReason dropReason;
        /**
         * Boxed so that an unset value stays null and can be told apart from false.
         */
        public Boolean displayable;
        public String type;
        public long timestamp;

        Stat(NotifyChannel channel, NotifySurface surface) {
            this.channel = channel;
            this.surface = surface;
        }
    }

    /**
     * Public and shared, so a setter called after the event is handed out still changes it.
     */
    public final Stat event;

    public NotificationStatBuilder(NotifyChannel channel, NotifySurface surface) {
        event = new Stat(channel, surface);
    }

    public NotificationStatBuilder(NotifyChannel channel, PushNotification push) {
        this(channel, push.getSurface());
    }

    public NotificationStatBuilder withPayloadStatus(PayloadStatus status) {
        event.payloadStatus = status;
        return this;
    }

    public NotificationStatBuilder withDropReason(DropReason reason) {
        event.dropReason = reason;
        return this;
    }

    public NotificationStatBuilder withDisplayable(boolean displayable) {
        event.displayable = displayable;
        return this;
    }

    public NotificationStatBuilder type(String type) {
        event.type = type;
        return this;
    }

    public NotificationStatBuilder timestamp(long timestamp) {
        event.timestamp = timestamp;
        return this;
    }
}
