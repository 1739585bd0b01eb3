package unnamed;

/** Startup work of the browser process that needs nothing but the process itself. */
public class StartupInitializer {
    public static void initialize() {
        StartupTracer tracer = AppCore.getStartupTracer();
        if (tracer != null) {
            tracer.begin("startup#init");
        }
    }
}
