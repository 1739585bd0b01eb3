package unnamed;

/** What a list shows: its data, whether it has loaded yet, and whether it is loading or broken. */
public enum RecyclerState {
    INITIALLY_LOADING,
    INITIALLY_BROKEN,
    INITIALLY_BROKEN_LOADING,
    EMPTY,
    EMPTY_LOADING,
    EMPTY_BROKEN,
    EMPTY_BROKEN_LOADING,
    NON_EMPTY,
    NON_EMPTY_LOADING,
    NON_EMPTY_BROKEN,
    NON_EMPTY_BROKEN_LOADING
}
