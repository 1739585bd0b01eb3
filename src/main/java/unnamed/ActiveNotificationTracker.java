package unnamed;

import android.app.NotificationManager;
import android.content.Context;

import java.util.List;

/**
 * Keeps the pushes that are shown now, so that they can be posted again or taken away by id. They
 * are stored beside the pending pushes.
 */
public class ActiveNotificationTracker {
    /** The shown pushes, as stored. */
    public static class Storage {
        private final PendingNotificationStore store;

        Storage(PendingNotificationStore store) {
            this.store = store;
        }

        /** A copy, which the caller may walk while it changes the storage. */
        public List<PushNotification> getAll() {
            return store.load("active");
        }

        /** Adds the pushes; each replaces a stored push equal to it. */
        public void putAll(List<PushNotification> pushes) {
            List<PushNotification> all = getAll();
            all.removeAll(pushes);
            all.addAll(pushes);
            store.save("active", all);
        }

        void remove(PushNotification push) {
            List<PushNotification> all = getAll();
            all.remove(push);
            store.save("active", all);
        }
    }

    public final Storage storage;

    public ActiveNotificationTracker(PendingNotificationStore store) {
        storage = new Storage(store);
    }

    /** Tracking needs only the notification manager and the push store, which every SDK has. */
    public static boolean isSupported() {
        return true;
    }

    /** Takes the shown push with this id away, from the screen and from the storage. */
    public void remove(int id) {
        NotificationManager nm = (NotificationManager) AppCore.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        for (PushNotification push : storage.getAll()) {
            if (push.id == id) {
                nm.cancel(push.getTag(), push.id);
                storage.remove(push);
            }
        }
    }
}
