package unnamed;

/** The app layout setting. Stored as the constant minus one. */
public class AppLayout {
    public static final int LEGACY = 1;
    public static final int PHONE = 2;
    public static final int TABLET = 3;
    public static final int COMPACT = 4;
    public static final int LIST = 5;

    public static int[] values() {
        return new int[]{LEGACY, PHONE, TABLET};
    }
}
