package unnamed;

/** Process-wide limit that the application sets before any instance exists. */
public class GlobalLimit {
    public static int value;
}
