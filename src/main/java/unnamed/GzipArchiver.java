/*
 * Inflates a gzip file into a caller's stream through an 8 KiB buffer, copying chunk by chunk
 * until the input ends.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

/** Reads gzip-compressed archives. */
public class GzipArchiver {
    /** Writes the file's plain content to out, then closes out. */
    public void decompress(File file, OutputStream out) throws IOException {
        InputStream in = null;
        try {
            in = new GZIPInputStream(new FileInputStream(file));
            byte[] buffer = new byte[8 * 1024];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        } finally {
            // Both closes sit in finally, so the file and out are closed even when reading or
            // inflating throws.
            AppUtils.closeQuietly(in);
            AppUtils.closeQuietly(out);
        }
    }
}
