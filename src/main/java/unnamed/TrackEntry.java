package unnamed;

import android.support.v4.media.MediaMetadataCompat;

import java.util.Map;

/** A track of the music library: its metadata and the media it plays, with the headers to fetch it. */
public class TrackEntry {
    public MediaMetadataCompat metadata;
    private final String url;
    private final Map<String, String> headers;

    public TrackEntry(MediaMetadataCompat metadata, String url, Map<String, String> headers) {
        this.metadata = metadata;
        this.url = url;
        this.headers = headers;
    }

    public String getUrl() {
        return url;
    }

    public void addHeaders(Map<String, String> target) {
        target.putAll(headers);
    }
}
