package unnamed;

import android.net.Uri;

import java.io.File;

/** A file of the app's: a file path or a content URI. */
public class OperaFile {
    public final Uri uri;

    public OperaFile(Uri uri) {
        this.uri = uri;
    }

    public static OperaFile fromUri(Uri uri) {
        return new OperaFile(uri);
    }

    /** Takes a URI string, or a plain path as a file. */
    public static OperaFile fromUriString(String value) {
        Uri uri = Uri.parse(value);
        return new OperaFile(uri.getScheme() == null ? Uri.fromFile(new File(value)) : uri);
    }

    public static OperaFile fromString(String value) { return fromUriString(value); }

    public Uri getUri() {
        return uri;
    }

    public Uri toUri() { return getUri(); }
}
