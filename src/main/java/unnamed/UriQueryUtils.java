package unnamed;

import android.net.Uri;

/** Reading URIs. */
public class UriQueryUtils {
    /** The decoded query parameter, or null; an opaque URI has none. */
    public static String getQueryParameter(Uri uri, String key) {
        return uri.isOpaque() ? null : uri.getQueryParameter(key);
    }
}
