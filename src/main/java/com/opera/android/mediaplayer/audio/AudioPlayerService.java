/*
 * Plays a queue of audio tracks from the MusicLibrary instance in the background and publishes
 * them through a media session for browsing clients. onCreate wires the session, a
 * PlaybackController whose callbacks come back to this class, and the notification manager.
 * startPlayback then prepares or resumes the current queue item. updatePlaybackState pushes the
 * actions, position and state to the session and starts the foreground notification on the first
 * playing or paused state. Completion or an error moves to the next queue item; at the end of the
 * queue, playback stops or an error state is shown. stopHandler holds a delayed message that
 * scheduleStop and doStop post one minute ahead and startPlayback cancels.
 */
package com.opera.android.mediaplayer.audio;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.Handler;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.webkit.CookieManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import unnamed.AppUtils;
import unnamed.AudioFocusState;
import unnamed.CachedMedia;
import unnamed.ClientValidator;
import unnamed.MediaBrowserService;
import unnamed.MediaBrowserService.BrowserRoot;
import unnamed.MediaBrowserService.ResultCallback;
import unnamed.MediaCache;
import unnamed.MediaNotificationManager;
import unnamed.MediaSessionCallback;
import unnamed.MediaType;
import unnamed.MusicLibrary;
import unnamed.NotificationBuilder;
import unnamed.PlaybackCallbacks;
import unnamed.PlaybackHandler;
import unnamed.ResourceUtils;
import unnamed.TrackEntry;

public class AudioPlayerService extends MediaBrowserService implements PlaybackCallbacks {
    /**
     * One minute, that is 60000 milliseconds.
     */
    private static final int stopDelayMillis = (int) TimeUnit.MINUTES.toMillis(1);

    private final PlaybackHandler stopHandler = new PlaybackHandler(this);

    private MusicLibrary musicLibrary;
    private MediaSessionCompat mediaSession;

    public PlaybackController playback;
    private MediaNotificationManager notificationManager;
    /**
     * loadQueue gives items the queue ids 0, 1, 2 and so on in library order, so an item's queue
     * id equals its position when loaded.
     */
    public List<MediaSessionCompat.QueueItem> queue;
    public int queueIndex;
    /**
     * Tracks whether startService has been called since the last doStop, so startPlayback issues
     * it only once.
     */
    public boolean serviceStarted;

    private ClientValidator clientValidator;

    /**
     * Rebuilds the queue from the music library when forced or when the queue is empty.
     */
    public void loadQueue(boolean force) {
        // Example: with three library tracks, a forced reload builds items with ids 0, 1 and 2 and
        // resets queueIndex to 0, dropping the old position.
        if (force || queue == null || queue.isEmpty()) {
            List<MediaSessionCompat.QueueItem> newQueue = new ArrayList<>();
            int id = 0;
            for (MediaMetadataCompat track : musicLibrary.tracks) {
                newQueue.add(new MediaSessionCompat.QueueItem(track.getDescription(), id));
                id++;
            }
            queue = newQueue;
            mediaSession.setQueue(queue);
            mediaSession.setQueueTitle(getString(2131296780));
            queueIndex = 0;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Starts empty so later code can test its size before loadQueue fills it.
        queue = new ArrayList<>();

        musicLibrary = MusicLibrary.getInstance();
        clientValidator = new ClientValidator(this);

        // Start a new MediaSession
        mediaSession = new MediaSessionCompat(this, "AudioPlayerService"); //NON-NLS
        MediaSessionCompat.Token token = mediaSession.getSessionToken();
        setSessionToken(token);
        mediaSession.setCallback(new MediaSessionCallback(this), new Handler());
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        // playback must exist before updatePlaybackState below, which reads its state. STATE_NONE
        // keeps that first call from starting the notification, whose manager is only created
        // afterwards.
        playback = new PlaybackController(this, musicLibrary);
        playback.state = PlaybackState.STATE_NONE;
        playback.callback = this;

        PendingIntent pi = MediaNotificationManager.createContentIntent(getApplicationContext());
        mediaSession.setSessionActivity(pi);

        updatePlaybackState(null);

        try {
            // A RemoteException is rethrown unchecked, so onCreate fails rather than leaving the
            // service without a notification manager.
            notificationManager = new MediaNotificationManager(this);
        } catch (RemoteException e) {
            throw new IllegalStateException("Could not create a MediaNotificationManager", e);
        }
    }

    @Override
    public int onStartCommand(Intent startIntent, int flags, int startId) {
        if (startIntent != null) {
            String action = startIntent.getAction();
            String command = startIntent.getStringExtra("CMD_NAME");
            if ("com.example.android.mediabrowserservice.ACTION_CMD".equals(action)) {
                if ("CMD_PAUSE".equals(command)) {
                    // A pause command only has an effect while playing; it pauses and starts the
                    // stop countdown.
                    if (playback != null && playback.isPlaying()) {
                        scheduleStop();
                    }
                }
            } else {
                // Try to handle the intent as a media button event wrapped by MediaButtonReceiver
                MediaButtonReceiver.handleIntent(mediaSession, startIntent);
            }
        }
        // Request that the service be restarted if it is killed by the system
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // doStop posts a delayed stop message; clearing the handler afterwards removes it, so
        // nothing is left queued after destruction.
        doStop(null);

        stopHandler.removeCallbacksAndMessages(null);
        mediaSession.release();
    }

    public final void hideNotification() {
        notificationManager.dismissed = true;
        // Passing true also removes the notification; dismissed is set on the manager first.
        stopForeground(true);
    }

    @Override
    public final BrowserRoot onGetRoot(String clientPackageName, int clientUid) {
        // Clients that the validator refuses get null instead of a root.
        if (!clientValidator.isCallerAllowed(this, clientPackageName, clientUid)) {
            return null;
        }
        return new BrowserRoot("__ROOT__");
    }

    @Override
    public final void onLoadChildren(ResultCallback<List<MediaBrowserCompat.MediaItem>> result) {
        // Builds one flat list of all library tracks, each marked playable.
        List<MediaBrowserCompat.MediaItem> results = new ArrayList<>();
        for (MediaMetadataCompat track : musicLibrary.tracks) {
            results.add(new MediaBrowserCompat.MediaItem(track.getDescription(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
        }
        result.sendResult(results);
    }

    public void startPlayback() {
        // Any pending delayed stop is cancelled because playback is starting again.
        stopHandler.removeCallbacksAndMessages(null);
        if (!serviceStarted) {
            startService(new Intent(getApplicationContext(), AudioPlayerService.class));
            serviceStarted = true;
        }

        if (!mediaSession.isActive()) {
            mediaSession.setActive(true);
        }

        // The QueueItem must exist in the queue for this to work
        if (AppUtils.isValidIndex(queueIndex, queue)) {
            // Metadata is refreshed before playing so the session shows the current track; its
            // duration comes from the player, or is 0 when no player exists yet.
            updateMetadata();
            MediaSessionCompat.QueueItem item = queue.get(queueIndex);
            playback.playOnFocusGain = true;
            // Focus is requested only when not already held; a denied request leaves audioFocus
            // unchanged and playback continues anyway.
            if (playback.audioFocus != AudioFocusState.FOCUSED
                    && playback.audioManager.requestAudioFocus(playback, AudioManager.STREAM_MUSIC,
                            AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                playback.audioFocus = AudioFocusState.FOCUSED;
            }
            // The noisy receiver is registered at most once while the flag stays set.
            if (!playback.noisyReceiverRegistered) {
                playback.context.registerReceiver(playback.noisyReceiver, playback.noisyIntentFilter);
                playback.noisyReceiverRegistered = true;
            }

            String mediaId = item.getDescription().getMediaId();
            // A different media id restarts from position 0; the same id keeps the saved position.
            boolean mediaChanged = !TextUtils.equals(mediaId, playback.currentMediaId);
            if (mediaChanged) {
                playback.currentPosition = 0;
                playback.currentMediaId = mediaId;
            }

            // Playback resumes only when paused on the same media with a live player; every other
            // case rebuilds the player from the URL.
            if (playback.state == PlaybackState.STATE_PAUSED && !mediaChanged && playback.mediaPlayer != null) {
                playback.resume();
            } else {
                playback.state = PlaybackState.STATE_STOPPED;
                playback.relaxResources(false);
                // Media missing from the lookup is reported through the callback, which is this
                // service, so onError moves to the next item or shows the error.
                CachedMedia cached = playback.mediaLookup.find(mediaId);
                playback.currentMedia = cached != null ? cached.media : null;
                if (playback.currentMedia == null) {
                    if (playback.callback != null) {
                        playback.callback.onError();
                    }
                    return;
                }
                String url = playback.currentMedia.getUrl();
                Map<String, String> headers = new HashMap<>(2);
                playback.currentMedia.addHeaders(headers);
                // A cookie header supplied by the media takes priority; otherwise the cookie
                // store's value for the URL is added when it is not empty.
                if (!headers.containsKey("cookie")) {
                    String cookie = CookieManager.getInstance().getCookie(url);
                    if (!TextUtils.isEmpty(cookie)) {
                        headers.put("cookie", cookie);
                    }
                }
                try {
                    // The first use creates the player and registers the controller as its
                    // listener. Later uses reset the existing player, which MediaPlayer requires
                    // before a new data source is set.
                    if (playback.mediaPlayer == null) {
                        playback.mediaPlayer = new MediaPlayer();
                        playback.mediaPlayer.setWakeMode(playback.context.getApplicationContext(),
                                PowerManager.PARTIAL_WAKE_LOCK);
                        playback.mediaPlayer.setOnPreparedListener(playback);
                        playback.mediaPlayer.setOnCompletionListener(playback);
                        playback.mediaPlayer.setOnErrorListener(playback);
                        playback.mediaPlayer.setOnSeekCompleteListener(playback);
                    } else {
                        playback.mediaPlayer.reset();
                    }
                    playback.state = PlaybackState.STATE_BUFFERING;
                    playback.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    playback.mediaPlayer.setDataSource(playback.context, Uri.parse(url), headers);
                    // Preparation is asynchronous, so the state set above stays BUFFERING while
                    // the stream loads under the wifi lock.
                    playback.mediaPlayer.prepareAsync();
                    playback.wifiLock.acquire();
                    playback.notifyStateChanged();
                } catch (IOException e) {
                    if (playback.callback != null) {
                        playback.callback.onError();
                    }
                }
            }
        }
    }

    /**
     * Pauses playback and schedules the service to stop after the delay.
     */
    public void scheduleStop() {
        // Each call restarts the one-minute countdown, so repeated pauses push the stop further
        // out.
        playback.pause();
        // Restart the delay timer
        stopHandler.removeCallbacksAndMessages(null);
        stopHandler.sendEmptyMessageDelayed(0, stopDelayMillis);
    }

    public void doStop(String message) {
        // STOPPED is announced before resources are released, and the position is reset to 0 so a
        // later start begins at the top of the track.
        playback.state = PlaybackState.STATE_STOPPED;
        playback.notifyStateChanged();
        playback.currentPosition = 0;
        playback.giveUpAudioFocus();
        playback.unregisterNoisyReceiver();
        playback.relaxResources(true);
        stopHandler.removeCallbacksAndMessages(null);
        stopHandler.sendEmptyMessageDelayed(0, stopDelayMillis);
        updatePlaybackState(message);

        // serviceStarted is cleared so the next startPlayback calls startService again.
        stopSelf();
        serviceStarted = false;
    }

    private void updateMetadata() {
        // An invalid index is published as an error state instead of metadata.
        if (!AppUtils.isValidIndex(queueIndex, queue)) {
            updatePlaybackState(getResources()
                    .getString(2131297102));
            return;
        }

        String mediaId = queue.get(queueIndex).getDescription().getMediaId();
        MediaMetadataCompat track;
        // A track without a library entry, or whose entry has no metadata, leaves the session
        // metadata unchanged.
        if (musicLibrary.entries.containsKey(mediaId)) {
            track = musicLibrary.entries.get(mediaId).metadata;
        } else {
            track = null;
        }
        if (track == null) {
            return;
        }

        long duration = playback.mediaPlayer == null ? 0 : playback.mediaPlayer.getDuration();
        // When the player's duration differs from the stored one, the track is rebuilt with that
        // duration and written back into the library entry, so the next comparison matches; with
        // no player the duration is 0.
        if (duration != track.getLong(MediaMetadataCompat.METADATA_KEY_DURATION)) {
            MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder(track);
            builder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration);
            track = builder.build();
            TrackEntry entry = musicLibrary.entries.get(mediaId);
            if (entry != null) {
                entry.metadata = track;
            }
        }

        mediaSession.setMetadata(track);
    }

    private void updatePlaybackState(String error) {
        long actions = PlaybackState.ACTION_PLAY_FROM_MEDIA_ID | PlaybackState.ACTION_PLAY;
        long position = PlaybackState.PLAYBACK_POSITION_UNKNOWN;
        // The position comes from the live player when there is one, otherwise from the saved
        // position; it stays unknown only while playback has not been created.
        if (playback != null) {
            position = playback.mediaPlayer != null
                    ? playback.mediaPlayer.getCurrentPosition() : playback.currentPosition;
        }

        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();

        // Example: with three items and queueIndex 0, only skip to next is added, and at index 2
        // only skip to previous; pause is added only while playing.
        if (queue != null && !queue.isEmpty()) {
            if (playback.isPlaying()) {
                actions |= PlaybackState.ACTION_PAUSE;
            }
            if (queueIndex > 0) {
                actions |= PlaybackState.ACTION_SKIP_TO_PREVIOUS;
            }
            if (queueIndex < queue.size() - 1) {
                actions |= PlaybackState.ACTION_SKIP_TO_NEXT;
            }
        }
        stateBuilder.setActions(actions);

        int state = playback.state;

        // Any error message forces STATE_ERROR, reports the current media if there is one, and
        // resets the media cache below.
        if (error != null) {
            if (playback.currentMedia != null) {
                AppUtils.reportMediaError(this, MediaType.AUDIO, playback.currentMedia,
                        error);
            }
            stateBuilder.setErrorMessage(error);
            state = PlaybackState.STATE_ERROR;
        }
        stateBuilder.setState(state, position, 1.0f, SystemClock.elapsedRealtime());

        if (state == PlaybackState.STATE_ERROR) {
            MediaCache.getInstance().reset();
        }

        // The QueueItem must exist in the queue for this to work
        if (AppUtils.isValidIndex(queueIndex, queue)) {
            stateBuilder.setActiveQueueItemId(queue.get(queueIndex).getQueueId());
        }

        // Set the PlaybackState.
        mediaSession.setPlaybackState(stateBuilder.build());

        // The notification starts only once, on the first playing or paused state. If
        // createNotification returns null, started stays false and the next such update tries
        // again.
        if (state == PlaybackState.STATE_PLAYING || state == PlaybackState.STATE_PAUSED) {
            updateMetadata();
            MediaNotificationManager manager = notificationManager;
            if (!manager.started) {
                manager.metadata = manager.controller.getMetadata();
                manager.playbackState = manager.controller.getPlaybackState();
                manager.notificationBuilder = new NotificationBuilder(manager.service);
                NotificationBuilder builder = manager.notificationBuilder;
                builder.color = ResourceUtils.getColor(manager.service, 2131689553);
                builder.contentIntent = MediaNotificationManager.createContentIntent(
                        manager.service.getApplicationContext());
                builder.category = Notification.CATEGORY_TRANSPORT;
                builder.visibility = Notification.VISIBILITY_PUBLIC;
                Notification notification = manager.createNotification();
                if (notification != null) {
                    manager.controller.registerCallback(manager.controllerCallback);
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("com.opera.android.mediabrowserservice.PLAY");
                    filter.addAction("com.opera.android.mediabrowserservice.PAUSE");
                    filter.addAction("com.opera.android.mediabrowserservice.EXIT");
                    manager.service.registerReceiver(manager, filter);
                    manager.service.startForeground(2131755009, notification);
                    manager.started = true;
                }
            }
        }
    }

    @Override
    public final void onCompletion() {
        // At the end of the queue playback stops; otherwise the next item starts.
        if (!skipToNext()) {
            doStop(null);
        }
    }

    @Override
    public final void onPlaybackStatusChanged() {
        updatePlaybackState(null);
    }

    @Override
    public final void onError() {
        // An error skips to the next item when there is one; on the last item the error message is
        // published instead.
        if (!skipToNext()) {
            updatePlaybackState(getResources().getString(2131297102));
        }
    }

    private boolean skipToNext() {
        if (queue == null || queue.isEmpty()) {
            return false;
        }
        // With three items, index 2 cannot advance, while index 1 moves to 2 and starts that item.
        if (queueIndex >= queue.size() - 1) {
            return false;
        }
        ++queueIndex;
        startPlayback();
        return true;
    }
}
