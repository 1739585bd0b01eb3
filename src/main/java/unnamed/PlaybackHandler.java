/*
 * A main-looper Handler that, on any message, stops the audio player service unless its playback
 * controller is playing. The service is held through a WeakReference, so a queued message does not
 * keep it from being collected.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.opera.android.mediaplayer.audio.AudioPlayerService;
import com.opera.android.mediaplayer.audio.PlaybackController;

import java.lang.ref.WeakReference;

/** Stops the audio player service when its delay has passed and nothing plays. */
public class PlaybackHandler extends Handler {
    private final WeakReference<AudioPlayerService> service;

    public PlaybackHandler(AudioPlayerService service) {
        super(Looper.getMainLooper());
        this.service = new WeakReference<>(service);
    }

    @Override
    public void handleMessage(Message msg) {
        AudioPlayerService service = this.service.get();
        // The service has already been collected, so there is nothing to stop.
        if (service == null) {
            return;
        }
        PlaybackController playback = service.playback;
        // A null controller counts as not playing, so the service is stopped.
        if (playback != null && playback.isPlaying()) {
            return;
        }
        service.stopSelf();
        service.serviceStarted = false;
    }
}
