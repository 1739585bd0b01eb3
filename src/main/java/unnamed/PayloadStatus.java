package unnamed;

/** The state of a push's payload, as statistics report it. */
public enum PayloadStatus {
    INVALID
}
