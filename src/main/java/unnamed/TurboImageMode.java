package unnamed;

/** Image quality in turbo mode. */
public enum TurboImageMode {
    LOW,
    MEDIUM,
    HIGH
}
