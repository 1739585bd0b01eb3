/*
 * Maps media session transport commands onto AudioPlayerService, which holds the queue list and
 * the current queueIndex. Selection commands set queueIndex, then call startPlayback to play that
 * entry.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;

import com.opera.android.mediaplayer.audio.AudioPlayerService;

import java.util.List;

/** Carries out the media session's transport controls on the audio player service. */
public class MediaSessionCallback extends MediaSessionCompat.Callback {
    private final AudioPlayerService service;

    public MediaSessionCallback(AudioPlayerService service) {
        this.service = service;
    }

    @Override
    public void onPlay() {
        service.loadQueue(false);
        service.startPlayback();
    }

    @Override
    public void onPlayFromMediaId(String mediaId, Bundle extras) {
        service.loadQueue(true);
        List<MediaSessionCompat.QueueItem> queue = service.queue;
        for (int i = 0; i < queue.size(); i++) {
            // TextUtils.equals also matches two nulls. If no entry has the id, the queue is still
            // loaded but playback does not start.
            if (TextUtils.equals(mediaId, queue.get(i).getDescription().getMediaId())) {
                service.queueIndex = i;
                service.startPlayback();
                return;
            }
        }
    }

    @Override
    public void onSkipToQueueItem(long id) {
        List<MediaSessionCompat.QueueItem> queue = service.queue;
        for (int i = 0; i < queue.size(); i++) {
            // Matches on the item's queue id, not its position, and does nothing when no item has
            // that id.
            if (queue.get(i).getQueueId() == id) {
                service.queueIndex = i;
                service.startPlayback();
                return;
            }
        }
    }

    @Override
    public void onPause() {
        // Pausing only schedules a stop through the service, rather than stopping at once.
        service.scheduleStop();
    }

    @Override
    public void onStop() {
        service.doStop(null);
    }

    @Override
    public void onSkipToNext() {
        // Wraps past the end: with 3 items, index 2 becomes 3, then 0, the first item.
        service.queueIndex++;
        if (service.queueIndex >= service.queue.size()) {
            service.queueIndex = 0;
        }
        service.startPlayback();
    }

    @Override
    public void onSkipToPrevious() {
        // Clamps at the start instead of wrapping: index 0 becomes -1, then 0, so the first item
        // plays again.
        service.queueIndex--;
        if (service.queueIndex < 0) {
            service.queueIndex = 0;
        }
        service.startPlayback();
    }
}
