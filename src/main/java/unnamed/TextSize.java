package unnamed;

/** The text size setting. Stored as the constant minus one. */
public class TextSize {
    public static final int SMALL = 1;
    public static final int NORMAL = 2;
    public static final int LARGE = 3;
    public static final int DEFAULT = NORMAL;

    public static int[] values() {
        return new int[]{SMALL, NORMAL, LARGE};
    }
}
