package unnamed;

/** The compression kind setting. Stored as the constant minus one. */
public class CompressionSetting {
    public static final int TURBO = 1;
    public static final int OBML = 2;
    public static final int AUTO = 3;
    public static final int DEFAULT = AUTO;

    public static int[] values() {
        return new int[]{TURBO, OBML, AUTO};
    }
}
