package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Looks up the media of a track by its media id and keeps what it found until reset, which makes
 * the next look-up take the library's current entry (after a playback error, for one).
 */
public class MediaCache {
    private static MediaCache instance;

    private final Map<String, CachedMedia> cache = new HashMap<>();

    public static synchronized MediaCache getInstance() {
        if (instance == null) {
            instance = new MediaCache();
        }
        return instance;
    }

    /** Returns the media of the track, or null for a media id that the library doesn't hold. */
    public synchronized CachedMedia find(String mediaId) {
        CachedMedia cached = cache.get(mediaId);
        if (cached == null) {
            TrackEntry entry = MusicLibrary.getInstance().entries.get(mediaId);
            if (entry == null) {
                return null;
            }
            cached = new CachedMedia(entry);
            cache.put(mediaId, cached);
        }
        return cached;
    }

    public synchronized void reset() {
        cache.clear();
    }
}
