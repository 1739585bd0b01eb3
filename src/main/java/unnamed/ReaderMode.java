package unnamed;

/** The reader mode setting. Stored as the constant minus one. */
public class ReaderMode {
    public static final int ALWAYS = 1;
    public static final int NEVER = 2;
    public static final int DEFAULT = 3;

    public static int[] values() {
        return new int[]{ALWAYS, NEVER, DEFAULT};
    }
}
