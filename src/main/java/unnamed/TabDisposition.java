package unnamed;

/** The new tab disposition setting. Stored as the constant minus one. */
public class TabDisposition {
    public static final int FOREGROUND = 1;
    public static final int BACKGROUND = 2;
    public static final int DEFAULT = FOREGROUND;

    public static int[] values() {
        return new int[]{FOREGROUND, BACKGROUND};
    }
}
