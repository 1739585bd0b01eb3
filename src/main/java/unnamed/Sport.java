package unnamed;

/** The start page's sport. */
public enum Sport {
    CRICKET
}
