/*
 * Drives one MediaPlayer for AudioPlayerService, matching playback to audio focus and the
 * noisy-output broadcast. Focus changes and the prepared callback both end in resume(), which
 * plays, ducks or pauses according to audioFocus and playOnFocusGain, and most state changes are
 * reported through callback. A seek started by resume leaves state at buffering until
 * onSeekComplete starts the player. pause saves the position, drops the wifi lock and the focus,
 * and unregisters the noisy receiver.
 */
package com.opera.android.mediaplayer.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.session.PlaybackState;
import android.net.wifi.WifiManager;

import unnamed.AudioFocusState;
import unnamed.MediaCache;
import unnamed.MusicLibrary;
import unnamed.PlaybackCallbacks;
import unnamed.TrackEntry;

/** The local player of AudioPlayerService: one MediaPlayer, with audio focus and the noisy-output pause. */
public class PlaybackController implements AudioManager.OnAudioFocusChangeListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnSeekCompleteListener {
    /**
     * Volume for both channels while another app lets this one duck, a fifth of full volume.
     */
    private static final float DUCK_VOLUME = 0.2f;

    /**
     * Holds one of the PlaybackState STATE_ constants.
     */
    public int state;
    public PlaybackCallbacks callback;
    /**
     * Set when a transient focus loss interrupts playback, so that the next resume with focus
     * starts again; isPlaying counts it as playing.
     */
    public boolean playOnFocusGain;
    public AudioFocusState audioFocus = AudioFocusState.NO_FOCUS_NO_DUCK;
    public final AudioManager audioManager;
    public boolean noisyReceiverRegistered;
    public final Context context;
    public final IntentFilter noisyIntentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    public String currentMediaId;
    /**
     * Position in milliseconds, saved at pause and at each seek completion; resume seeks back to
     * it when the player is elsewhere.
     */
    public int currentPosition;
    public MediaPlayer mediaPlayer;
    public final MediaCache mediaLookup = MediaCache.getInstance();
    public TrackEntry currentMedia;
    public final WifiManager.WifiLock wifiLock;

    public final BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // isPlaying also covers playOnFocusGain, so playback held by a focus loss is still
            // paused when the output turns noisy.
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction()) && isPlaying()) {
                // The pause goes to AudioPlayerService as a start intent carrying the pause
                // command, rather than calling pause here.
                Intent pause = new Intent(context, AudioPlayerService.class);
                pause.setAction("com.example.android.mediabrowserservice.ACTION_CMD");
                pause.putExtra("CMD_NAME", "CMD_PAUSE");
                context.startService(pause);
            }
        }
    };

    public PlaybackController(AudioPlayerService service, MusicLibrary library) {
        context = service;
        audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
        // The wifi manager comes from the application context; the lock is full mode and tagged
        // with the service's name.
        wifiLock = ((WifiManager) service.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                .createWifiLock(WifiManager.WIFI_MODE_FULL, "AudioPlayerService");
    }

    public boolean isPlaying() {
        return playOnFocusGain || (mediaPlayer != null && mediaPlayer.isPlaying());
    }

    /** Plays, ducks or pauses as the audio focus allows. */
    public void resume() {
        // With neither focus nor ducking, only a playing state is paused; the else branch runs
        // with focus or with ducking allowed.
        if (audioFocus == AudioFocusState.NO_FOCUS_NO_DUCK) {
            if (state == PlaybackState.STATE_PLAYING) {
                pause();
            }
        } else {
            float volume = audioFocus == AudioFocusState.NO_FOCUS_CAN_DUCK ? DUCK_VOLUME : 1.0f;
            if (mediaPlayer != null) {
                mediaPlayer.setVolume(volume, volume);
            }
            if (playOnFocusGain) {
                if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                    // Example: saved 5000 ms, player at 4800 ms, so seekTo(5000) and state
                    // buffering; onSeekComplete then starts the player and sets playing.
                    if (currentPosition == mediaPlayer.getCurrentPosition()) {
                        mediaPlayer.start();
                        state = PlaybackState.STATE_PLAYING;
                    } else {
                        mediaPlayer.seekTo(currentPosition);
                        state = PlaybackState.STATE_BUFFERING;
                    }
                }
                // Cleared whether or not the player started, so one focus gain resumes at most
                // once.
                playOnFocusGain = false;
            }
        }
        notifyStateChanged();
    }

    public void pause() {
        // Only a playing state releases the wifi lock and the focus; otherwise the state just
        // becomes paused.
        if (state == PlaybackState.STATE_PLAYING) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                // Kept so that resume can come back to this point.
                currentPosition = mediaPlayer.getCurrentPosition();
            }
            relaxResources(false);
            giveUpAudioFocus();
        }
        state = PlaybackState.STATE_PAUSED;
        notifyStateChanged();
        unregisterNoisyReceiver();
    }

    /** Lets go of the wifi lock, and of the player too when asked. */
    public void relaxResources(boolean releasePlayer) {
        if (releasePlayer && mediaPlayer != null) {
            // Reset, then release; setting the field to null makes every later null check skip the
            // released player.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

    public void notifyStateChanged() {
        if (callback != null) {
            callback.onPlaybackStatusChanged();
        }
    }

    @SuppressWarnings("deprecation")
    public void giveUpAudioFocus() {
        // Abandons only while focused, and drops to no focus, no duck only when the abandon is
        // granted.
        if (audioFocus == AudioFocusState.FOCUSED
                && audioManager.abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            audioFocus = AudioFocusState.NO_FOCUS_NO_DUCK;
        }
    }

    public void unregisterNoisyReceiver() {
        // The flag keeps unregisterReceiver from being called for a receiver that is not
        // registered, which would throw.
        if (noisyReceiverRegistered) {
            context.unregisterReceiver(noisyReceiver);
            noisyReceiverRegistered = false;
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            audioFocus = AudioFocusState.FOCUSED;
        } else {
            // Example: a transient loss while playing gives no-duck and playOnFocusGain, so resume
            // pauses; a later gain sets focused and resume restarts. A permanent loss leaves
            // playOnFocusGain unset.
            boolean canDuck = focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK;
            audioFocus = canDuck ? AudioFocusState.NO_FOCUS_CAN_DUCK : AudioFocusState.NO_FOCUS_NO_DUCK;
            // Play again when the focus comes back after a transient loss.
            if (state == PlaybackState.STATE_PLAYING && !canDuck
                    && focusChange != AudioManager.AUDIOFOCUS_LOSS) {
                playOnFocusGain = true;
            }
        }
        resume();
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        // Playback begins through resume, so the current focus decides whether and how loud it
        // plays.
        resume();
    }

    @Override
    public void onSeekComplete(MediaPlayer player) {
        // Records where the seek landed; a seek begun by resume, still buffering, now starts
        // playback.
        currentPosition = player.getCurrentPosition();
        if (state == PlaybackState.STATE_BUFFERING) {
            player.start();
            state = PlaybackState.STATE_PLAYING;
        }
        notifyStateChanged();
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        if (callback != null) {
            callback.onCompletion();
        }
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        if (callback != null) {
            callback.onError();
        }
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
        return true;
    }
}
