package unnamed;

/** A cricket match: its videos and its status (null until known). */
public class MatchItem {
    public final ViewLayoutPolicy videoPolicy;
    public MatchStatus status;

    public MatchItem(ViewLayoutPolicy videoPolicy) {
        this.videoPolicy = videoPolicy;
    }
}
