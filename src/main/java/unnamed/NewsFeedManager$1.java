package unnamed;

/** Polls the news server for notifications; the callback gets them. */
public class NewsFeedManager$1 implements Runnable {
    private final NewsFeedManager manager;
    private final PollCallback callback;

    public NewsFeedManager$1(NewsFeedManager manager, PollCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void run() {
        manager.poll(callback);
    }
}
