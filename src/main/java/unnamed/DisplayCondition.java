package unnamed;

/** When a push may be shown: only on an unlocked device, or any time. */
public enum DisplayCondition {
    UNLOCKED,
    ANY
}
