package unnamed;

/** The start page tabs setting. Stored as the constant minus one. */
public class StartPageTabs {
    public static final int ENABLED = 1;
    public static final int DISABLED = 2;

    public static int[] values() {
        return new int[]{ENABLED, DISABLED};
    }
}
