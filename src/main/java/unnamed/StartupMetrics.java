package unnamed;

/** Startup timing of the browser process. */
public class StartupMetrics {
    public static final StartupMetrics instance = new StartupMetrics();
}
