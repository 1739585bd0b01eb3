/*
 * Follows a media session through a MediaControllerCompat callback, keeping the latest metadata
 * and playback state. On each change it rebuilds and reposts one notification, or tears everything
 * down when playback stops or has no state. The notification's buttons send broadcasts limited to
 * this app's package. This receiver turns those broadcasts into play, pause or stop transport
 * controls. Whether a notification is posted is gated by the started and dismissed flags.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.opera.android.MiniActivity;
import com.opera.android.R;
import com.opera.android.mediaplayer.audio.AudioPlayerService;

/**
 * Keeps the audio player's notification in step with its media session, and carries out the
 * notification's play, pause and exit actions.
 */
public class MediaNotificationManager extends BroadcastReceiver {
    /**
     * Posting again under this id replaces the shown notification instead of adding a second one.
     */
    private static final int NOTIFICATION_ID = 2131755009;
    private static final String ACTION_PLAY = "com.opera.android.mediabrowserservice.PLAY";
    private static final String ACTION_PAUSE = "com.opera.android.mediabrowserservice.PAUSE";
    private static final String ACTION_EXIT = "com.opera.android.mediabrowserservice.EXIT";

    public final AudioPlayerService service;
    public final MediaControllerCompat controller;
    public MediaMetadataCompat metadata;
    public PlaybackStateCompat playbackState;
    public NotificationBuilder notificationBuilder;
    public boolean started;
    public boolean dismissed;

    public final MediaControllerCompat.Callback controllerCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            // The state is stored before branching, so the next createNotification sees it.
            playbackState = state;
            // STOPPED or NONE means nothing is playing, so the notification and listeners are
            // removed; any other state only refreshes the buttons.
            if (state.getState() == PlaybackStateCompat.STATE_STOPPED
                    || state.getState() == PlaybackStateCompat.STATE_NONE) {
                stop();
            } else {
                update();
            }
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            MediaNotificationManager.this.metadata = metadata;
            update();
        }
    };

    public MediaNotificationManager(AudioPlayerService service) throws RemoteException {
        this.service = service;
        controller = new MediaControllerCompat(service, service.getSessionToken());
    }

    /** Opens the browser. */
    public static PendingIntent createContentIntent(Context context) {
        Intent intent = new Intent(context, MiniActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** Builds the notification for the current track and state, or returns null while either is unknown. */
    public Notification createNotification() {
        // Both values arrive separately through the callback, so an early change can come before
        // the other is known.
        if (metadata == null || playbackState == null) {
            return null;
        }
        MediaDescriptionCompat description = metadata.getDescription();
        // The builder is reused, so its actions are cleared first; otherwise each update would add
        // another play or pause button.
        notificationBuilder.actions.clear();
        // While playing, the toggle offers pause; in every other state it offers play. Exit is
        // always added as the second action.
        if (playbackState.getState() == PlaybackStateCompat.STATE_PLAYING) {
            notificationBuilder.actions.add(action(android.R.drawable.ic_media_pause, R.string.audio_pause, ACTION_PAUSE));
        } else {
            notificationBuilder.actions.add(action(android.R.drawable.ic_media_play, R.string.audio_play, ACTION_PLAY));
        }
        notificationBuilder.actions.add(action(android.R.drawable.ic_menu_close_clear_cancel, R.string.audio_exit, ACTION_EXIT));
        return notificationBuilder.setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(description.getTitle())
                .setContentText(description.getSubtitle())
                .build();
    }

    @SuppressWarnings("deprecation")
    private Notification.Action action(int icon, int title, String action) {
        // setPackage keeps the broadcast within this app, where onReceive handles it.
        Intent intent = new Intent(action).setPackage(service.getPackageName());
        // A different request code per action string keeps each button's PendingIntent separate.
        // FLAG_UPDATE_CURRENT refreshes an existing one.
        PendingIntent pi = PendingIntent.getBroadcast(service, action.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return new Notification.Action(icon, service.getString(title), pi);
    }

    private void update() {
        // Nothing is posted before start, after a dismissal, or while createNotification returns
        // null.
        Notification notification = started && !dismissed ? createNotification() : null;
        if (notification != null) {
            ((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE))
                    .notify(NOTIFICATION_ID, notification);
        }
    }

    private void stop() {
        // Teardown runs only once per start, so a second STOPPED state does not unregister twice.
        if (started) {
            started = false;
            controller.unregisterCallback(controllerCallback);
            service.unregisterReceiver(this);
            service.hideNotification();
        }
        // dismissed is cleared on every stop, so the next start can post again.
        dismissed = false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        MediaControllerCompat.TransportControls controls = controller.getTransportControls();
        // Actions other than the three shown fall through and are ignored.
        switch (intent.getAction()) {
            case ACTION_PLAY:
                controls.play();
                break;
            case ACTION_PAUSE:
                controls.pause();
                break;
            case ACTION_EXIT:
                // Exit hides the notification before stopping playback.
                service.hideNotification();
                controls.stop();
                break;
        }
    }
}
