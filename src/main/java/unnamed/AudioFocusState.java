package unnamed;

/** The audio focus that the local player holds. */
public enum AudioFocusState {
    NO_FOCUS_NO_DUCK,
    NO_FOCUS_CAN_DUCK,
    FOCUSED
}
