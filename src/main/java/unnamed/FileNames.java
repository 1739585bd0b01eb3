package unnamed;

/** File name helpers. */
public class FileNames {
    /**
     * Adds the suffix at the end of the path or, if beforeExtension, in front of the name's last
     * extension: "a.mht" gives "a.mht.gzip" and "a.gzip.webarchivexml" respectively.
     */
    public static String insertSuffix(String path, String suffix, boolean beforeExtension) {
        int dot = path.lastIndexOf('.');
        if (!beforeExtension || dot <= path.lastIndexOf('/')) {
            return path + suffix;
        }
        return path.substring(0, dot) + suffix + path.substring(dot);
    }
}
