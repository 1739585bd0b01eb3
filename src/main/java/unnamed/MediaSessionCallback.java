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
        AudioPlayerService.loadQueue(service, false);
        AudioPlayerService.startPlayback(service);
    }

    @Override
    public void onPlayFromMediaId(String mediaId, Bundle extras) {
        AudioPlayerService.loadQueue(service, true);
        List<MediaSessionCompat.QueueItem> queue = AudioPlayerService.getQueue(service);
        for (int i = 0; i < queue.size(); i++) {
            if (TextUtils.equals(mediaId, queue.get(i).getDescription().getMediaId())) {
                AudioPlayerService.setQueueIndex(service, i);
                AudioPlayerService.startPlayback(service);
                return;
            }
        }
    }

    @Override
    public void onSkipToQueueItem(long id) {
        List<MediaSessionCompat.QueueItem> queue = AudioPlayerService.getQueue(service);
        for (int i = 0; i < queue.size(); i++) {
            if (queue.get(i).getQueueId() == id) {
                AudioPlayerService.setQueueIndex(service, i);
                AudioPlayerService.startPlayback(service);
                return;
            }
        }
    }

    @Override
    public void onPause() {
        AudioPlayerService.scheduleStop(service);
    }

    @Override
    public void onStop() {
        AudioPlayerService.doStop(service, null);
    }

    @Override
    public void onSkipToNext() {
        AudioPlayerService.incrementQueueIndex(service);
        if (AudioPlayerService.getQueueIndex(service) >= AudioPlayerService.getQueue(service).size()) {
            AudioPlayerService.setQueueIndex(service, 0);
        }
        AudioPlayerService.startPlayback(service);
    }

    @Override
    public void onSkipToPrevious() {
        AudioPlayerService.decrementQueueIndex(service);
        if (AudioPlayerService.getQueueIndex(service) < 0) {
            AudioPlayerService.setQueueIndex(service, 0);
        }
        AudioPlayerService.startPlayback(service);
    }
}
