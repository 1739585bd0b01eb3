package unnamed;

import android.content.BroadcastReceiver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Holds the Appboy engagement card: pushes of type "engagement_card" bring a new one and
 * "engagement_card_operation" pushes delete one. The view that shows the card sets cardShown.
 */
public class AppboyEngagementViewManager {
    /** A card: "card_id", and "expires" (ms since the epoch; none means it never expires). */
    public static class Card {
        public final String id;
        public final long expires;

        Card(String id, long expires) {
            this.id = id;
            this.expires = expires;
        }

        public boolean isValid() {
            return !TextUtils.isEmpty(id) && (expires == 0 || expires > System.currentTimeMillis());
        }
    }

    public volatile boolean cardShown;
    public volatile Card currentCard;

    /** Takes the card of a push; the broadcast's result is finished once it is held. */
    public class EngagementUpdateTask extends AsyncTask<Void, Void, Void> {
        private final Bundle extras;
        private final BroadcastReceiver.PendingResult result;

        public EngagementUpdateTask(Bundle extras, BroadcastReceiver.PendingResult result) {
            this.extras = extras;
            this.result = result;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                String expires = extras.getString("expires");
                Card card = new Card(extras.getString("card_id"), expires == null ? 0 : Long.parseLong(expires));
                if (card.isValid()) {
                    currentCard = card;
                }
            } catch (NumberFormatException e) {
                ErrorReporter.report("Appboy", e);
            } finally {
                result.finish();
            }
            return null;
        }
    }

    /** Drops the card with this id; the broadcast's result is finished then. */
    public class EngagementDeleteTask extends AsyncTask<Void, Void, Void> {
        private final String cardId;
        private final BroadcastReceiver.PendingResult result;

        public EngagementDeleteTask(String cardId, BroadcastReceiver.PendingResult result) {
            this.cardId = cardId;
            this.result = result;
        }

        @Override
        protected Void doInBackground(Void... params) {
            Card card = currentCard;
            if (card != null && cardId.equals(card.id)) {
                currentCard = null;
                cardShown = false;
            }
            result.finish();
            return null;
        }
    }
}
