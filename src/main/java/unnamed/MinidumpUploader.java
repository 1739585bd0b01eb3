package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Posts one crash dump to the crash server. The server's URL is the setting {@link #PREF_URL} in
 * the crash handler's preferences; without it nothing is sent and the upload fails.
 */
public class MinidumpUploader {
    public static final String PREF_URL = "upload.url";

    private final File file;

    public MinidumpUploader(File file) {
        this.file = file;
    }

    /** Returns whether the server took the dump. */
    public boolean upload() {
        String url = AppCore.getPreferences(PrefsFile.CRASH_HANDLER).getString(PREF_URL, "");
        return !url.isEmpty() && Http.post(url, "application/octet-stream", readFile()) / 100 == 2;
    }

    private byte[] readFile() {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            return null;
        }
    }
}
