/*
 * Merges a poll's notifications into the pending list that the service's store keeps.
 */
package unnamed;

import com.opera.android.news.newsfeed.internal.NewsFeedNotificationPollService;

import java.util.List;

/** Puts the notifications that a poll brings among the service's pending ones. */
public class PollCallback implements ResultCallback<List<PushNotification>> {
    private final NewsFeedNotificationPollService service;

    public PollCallback(NewsFeedNotificationPollService service) {
        this.service = service;
    }

    @Override
    public void onResult(List<PushNotification> polled) {
        PendingNotificationStore store = service.scheduler;
        List<PushNotification> pending = store.getPending();
        // Removing first drops the stored pushes that have the same tag and id, so each polled
        // push appears once, at the end as the newest. For example, pending [A, B] with polled
        // [B'] gives [A, B'].
        pending.removeAll(polled);
        pending.addAll(polled);
        store.setPending(pending);
    }
}
