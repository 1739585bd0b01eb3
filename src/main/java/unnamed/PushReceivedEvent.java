package unnamed;

/** Posted for each push received, whether or not it is shown. */
public class PushReceivedEvent {
    public final PushProvider provider;

    public PushReceivedEvent(PushProvider provider) {
        this.provider = provider;
    }
}
