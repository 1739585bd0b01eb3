package unnamed;

import java.util.HashMap;
import java.util.Map;

/** The cricket hub's matches, each with its videos, and the list of all videos. */
public class CricketManager {
    private final VideoApi videoApi;
    private final Map<String, MatchItem> matches = new HashMap<>();
    public final ViewLayoutPolicy videoPolicy;

    public CricketManager(VideoApi videoApi) {
        this.videoApi = videoApi;
        videoPolicy = new ViewLayoutPolicy(videoApi, null, false);
    }

    /** A match's videos prefer a list to a grid. */
    public synchronized MatchItem getMatch(String matchKey) {
        MatchItem item = matches.get(matchKey);
        if (item == null) {
            item = new MatchItem(new ViewLayoutPolicy(videoApi, matchKey, true));
            matches.put(matchKey, item);
        }
        return item;
    }
}
