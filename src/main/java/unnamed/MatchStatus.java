/*
 * A cricket match's status; MatchItem keeps it null until assigned.
 */
package unnamed;

public enum MatchStatus {
    COMPLETED
}
