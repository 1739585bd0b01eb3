package unnamed;

/** How pages are compressed. */
public enum CompressionMode {
    NO_COMPRESSION,
    TURBO,
    OBML,
    AUTO
}
