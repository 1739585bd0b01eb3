/*
 * Two named event kinds: MATCH_VIDEOS and ALL_VIDEOS.
 */
package unnamed;

public enum EventType {
    MATCH_VIDEOS,
    ALL_VIDEOS
}
