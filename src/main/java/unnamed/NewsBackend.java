package unnamed;

/** The news service a news push belongs to; the id travels in the push's "news_backend" extra. */
public enum NewsBackend {
    NewsFeed(0),
    Discover(1);

    public final int id;

    NewsBackend(int id) {
        this.id = id;
    }

    /** The backend with this id, or null. */
    public static NewsBackend fromId(int id) {
        for (NewsBackend backend : values()) {
            if (backend.id == id) return backend;
        }
        return null;
    }
}
