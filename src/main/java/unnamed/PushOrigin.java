package unnamed;

/** Where a push came from; the id travels in the push's "origin" extra. */
public enum PushOrigin {
    NEWSFEED(0),
    APPBOY(1),
    FIREBASE(2);

    public final int id;

    PushOrigin(int id) {
        this.id = id;
    }

    /** The origin with this id, or null. */
    public static PushOrigin fromId(int id) {
        for (PushOrigin origin : values()) {
            if (origin.id == id) return origin;
        }
        return null;
    }
}
