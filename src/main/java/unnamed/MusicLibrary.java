package unnamed;

import android.support.v4.media.MediaMetadataCompat;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/** The tracks that the audio player can play, by media id, in the order they were added. */
public class MusicLibrary {
    private static MusicLibrary instance;

    public final Map<String, TrackEntry> entries = new LinkedHashMap<>();

    /** The metadata of every track. */
    public final Iterable<MediaMetadataCompat> tracks = new Iterable<MediaMetadataCompat>() {
        @Override
        public Iterator<MediaMetadataCompat> iterator() {
            final Iterator<TrackEntry> it = entries.values().iterator();
            return new Iterator<MediaMetadataCompat>() {
                @Override
                public boolean hasNext() {
                    return it.hasNext();
                }

                @Override
                public MediaMetadataCompat next() {
                    return it.next().metadata;
                }
            };
        }
    };

    public static synchronized MusicLibrary getInstance() {
        if (instance == null) {
            instance = new MusicLibrary();
        }
        return instance;
    }
}
