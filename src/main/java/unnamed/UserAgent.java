package unnamed;

/** The user agent setting. Stored as the constant minus one. */
public class UserAgent {
    public static final int DEFAULT = 1;
    public static final int FALLBACK = 2;

    public static int[] values() {
        return new int[]{DEFAULT, FALLBACK};
    }
}
