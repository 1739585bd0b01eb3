package unnamed;

/** The outcome of a login: NONE, or the failure that the native side reports by a nonzero code. */
public enum LoginError {
    NONE,
    FAILED;

    public static LoginError fromCode(int code) {
        return code == 0 ? NONE : FAILED;
    }
}
