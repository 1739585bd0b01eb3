package unnamed;

import java.util.Map;

/** The words of a received push's title or alert, with their counts. */
public class PushTextEvent {
    public final Object source;
    public final Map<String, Integer> words;

    public PushTextEvent(Object source, Map<String, Integer> words) {
        this.source = source;
        this.words = words;
    }
}
