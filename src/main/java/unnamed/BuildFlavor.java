package unnamed;

/** The kinds of build. */
public enum BuildFlavor {
    RELEASE,
    CRASH_REPORTING
}
