/*
 * Downloads the URL into a sibling file named dest plus ".part" and renames that file to dest only
 * after the whole body has been copied. A failure at any step throws IOException and removes the
 * partial file.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

/** Downloads a picture to a file; the file appears only once the whole picture is there. */
public class ThumbnailFetchTask implements Callable<File> {
    private final File dest;
    private final String url;

    public ThumbnailFetchTask(File dest, String url) {
        this.dest = dest;
        this.url = url;
    }

    @Override
    public File call() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Next to dest, so the rename stays within one directory.
        File part = new File(dest.getPath() + ".part");
        try {
            // Only 200 is accepted; other 2xx codes such as 204 or 206 also throw.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                AppUtils.closeQuietly(out);
                AppUtils.closeQuietly(in);
            }
            // renameTo reports failure by returning false rather than throwing, so that is turned
            // into an IOException here.
            if (!part.renameTo(dest)) {
                throw new IOException("Cannot write " + dest);
            }
            return dest;
        } finally {
            // After a successful rename part no longer exists and delete does nothing; after any
            // failure it removes the partial download.
            part.delete();
            connection.disconnect();
        }
    }
}
