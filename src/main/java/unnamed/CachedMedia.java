package unnamed;

/** A media that the player has looked up. */
public class CachedMedia {
    public final TrackEntry media;

    CachedMedia(TrackEntry media) {
        this.media = media;
    }
}
