package unnamed;

import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;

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

    /** The type by the name's extension for a file; the provider's answer for a content URI. */
    public String getMimeType() {
        if ("content".equals(uri.getScheme())) {
            return AppCore.getContext().getContentResolver().getType(uri);
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
    }

    /** Opens the file in the given mode ("r", "w", "rw", ...). */
    public ParcelFileDescriptor openFileDescriptor(String mode) throws FileNotFoundException {
        if ("content".equals(uri.getScheme())) {
            return AppCore.getContext().getContentResolver().openFileDescriptor(uri, mode);
        }
        return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.parseMode(mode));
    }
}
