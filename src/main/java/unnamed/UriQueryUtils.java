package unnamed;

import android.net.Uri;

import java.net.URI;

/** URI helpers. */
public class UriQueryUtils {
    /** The decoded query parameter, or null; an opaque URI has none. */
    public static String getQueryParameter(Uri uri, String key) {
        return uri.isOpaque() ? null : uri.getQueryParameter(key);
    }

    /** The reference resolved against the base, as a browser resolves a link. */
    public static Uri resolve(String base, Uri reference) {
        return Uri.parse(URI.create(base).resolve(reference.toString()).toString());
    }
}
