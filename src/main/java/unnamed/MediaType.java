package unnamed;

/** The kind of media that an error is reported for. */
public enum MediaType {
    AUDIO
}
