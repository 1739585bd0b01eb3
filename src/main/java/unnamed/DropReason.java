package unnamed;

/** Why a push was not shown. */
public enum DropReason {
    INVALID_DATA,
    SUPPRESSED
}
