package unnamed;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The crash dumps in a directory. A dump is named {@code <name>.dmp}; after each failed upload it
 * is renamed with the attempt appended ({@code <name>.dmp.try1}, {@code .try2}, ...). Dumps whose
 * name starts with {@code test} are test dumps.
 */
public class MinidumpStore {
    public static final FilenameFilter MINIDUMP_FILTER = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String name) {
            return name.contains(".dmp");
        }
    };

    private static final String ATTEMPT_SUFFIX = ".try";

    private final File directory;

    public MinidumpStore(File directory) {
        this.directory = directory;
    }

    public File[] listMinidumps(FilenameFilter filter) {
        File[] files = directory.listFiles(filter);
        return files == null ? new File[0] : files;
    }

    /** The dumps, newest first. */
    public File[] listLatestMinidumps() {
        File[] files = listMinidumps(MINIDUMP_FILTER);
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        return files;
    }

    /** The number of failed uploads in the name: 0 without a suffix, -1 for an unreadable one. */
    public static int getAttemptNumber(String path) {
        int index = path.lastIndexOf(ATTEMPT_SUFFIX);
        if (index == -1) {
            return 0;
        }
        try {
            return Integer.parseInt(path.substring(index + ATTEMPT_SUFFIX.length()));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static boolean isTestDump(String path) {
        return new File(path).getName().startsWith("test");
    }

    /** The path the dump takes for its next attempt, or null if its attempt is unreadable. */
    public static String getNextAttemptPath(File file) {
        String path = file.getPath();
        int attempt = getAttemptNumber(path);
        if (attempt == -1) {
            return null;
        }
        int index = path.lastIndexOf(ATTEMPT_SUFFIX);
        return (index == -1 ? path : path.substring(0, index)) + ATTEMPT_SUFFIX + (attempt + 1);
    }
}
