package unnamed;

import android.os.Environment;

import java.io.File;

/** Files and folders on the device's storage. */
public class StorageUtils {
    /** Deletes everything inside the directory, keeping the directory itself. */
    public static void cleanDirectory(File directory) {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                cleanDirectory(file);
            }
            file.delete();
        }
    }

    public static File getDownloadsDirectory() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    public static File getDefaultDownloadsDirectory() {
        return getDownloadsDirectory();
    }
}
