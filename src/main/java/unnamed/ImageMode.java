package unnamed;

/** Image quality in compressed pages. */
public enum ImageMode {
    OFF,
    LOW,
    MEDIUM,
    HIGH
}
