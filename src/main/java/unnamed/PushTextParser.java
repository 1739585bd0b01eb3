package unnamed;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** Counts the words of a push's text, for the subscribers that learn what pushes talk about. */
public class PushTextParser {
    public static PushTextParser create() {
        return new PushTextParser();
    }

    /** Each word, in lower case, with the number of times it occurs; empty for a text with none. */
    public Map<String, Integer> parse(String text) {
        Map<String, Integer> words = new HashMap<>();
        for (String word : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (!word.isEmpty()) {
                Integer count = words.get(word);
                words.put(word, count == null ? 1 : count + 1);
            }
        }
        return words;
    }
}
