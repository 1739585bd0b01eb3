package unnamed;

/** The downloads disposition setting. Stored as the constant minus one. */
public class DownloadsDisposition {
    public static final int ASK = 1;
    public static final int DEFAULT = ASK;
}
