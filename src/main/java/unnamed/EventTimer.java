package unnamed;

/** The time of the last event of a kind. */
public class EventTimer {
    public long lastTime;
}
