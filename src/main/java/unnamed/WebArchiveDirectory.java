package unnamed;

import java.io.File;

/** The folder of the saved pages (web archives) and their metadata files. */
public class WebArchiveDirectory {
    public static String getPath() {
        return new File(AppCore.getContext().getFilesDir(), "webarchive").getPath();
    }
}
