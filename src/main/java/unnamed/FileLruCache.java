package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Cached files, most recently used first; the oldest is deleted once there are too many. */
public class FileLruCache {
    private static final int MAX_FILES = 50;
    public final List<File> entries = new ArrayList<>();

    public void add(File file) {
        entries.remove(file);
        entries.add(0, file);
        while (entries.size() > MAX_FILES) {
            entries.remove(entries.size() - 1).delete();
        }
    }
}
