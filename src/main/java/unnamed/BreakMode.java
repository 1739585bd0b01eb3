package unnamed;

/** The break iterator's modes, in the order of the native side's numbering. */
public enum BreakMode {
    BREAK_WORD,
    BREAK_LINE,
    BREAK_NEWLINE,
    BREAK_CHARACTER
}
