package unnamed;

public enum MatchStatus {
    NOT_STARTED,
    STARTED,
    COMPLETED
}
