package unnamed;

/** How the native start went: 1 loaded, 4096 failed. */
public class StartupStatus {
    private static volatile int status;

    public static void set(int value) {
        status = value;
    }

    public static int get() {
        return status;
    }
}
