package unnamed;

/** Asks the news server to push notifications to this device. */
public class NewsFeedManager$2 implements Runnable {
    private final NewsFeedManager manager;
    private final NotificationRequest request;

    public NewsFeedManager$2(NewsFeedManager manager, NotificationRequest request) {
        this.manager = manager;
        this.request = request;
    }

    @Override
    public void run() {
        manager.requestPush(request);
    }
}
