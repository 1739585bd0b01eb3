package unnamed;

/** The feeds setting. Stored as the constant minus one. */
public class Feeds {
    public static final int ENABLED = 1;
    public static final int DISABLED = 2;
    public static final int DEFAULT = ENABLED;

    public static int[] values() {
        return new int[]{ENABLED, DISABLED};
    }
}
