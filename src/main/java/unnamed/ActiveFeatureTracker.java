package unnamed;

/** The news service that the app shows: the one the news feed preferences name, else the news feed. */
public class ActiveFeatureTracker {
    public static NewsBackend current() {
        NewsBackend backend = NewsBackend.fromId(AppCore.getPreferences(PrefsFile.NEWSFEED)
                .getInt("news_backend", NewsBackend.NewsFeed.id));
        return backend != null ? backend : NewsBackend.NewsFeed;
    }
}
