/*
 * Drives the audio player service end to end inside Robolectric. Tracks are registered in the
 * shared music library, served by a loopback HTTP server and described to ShadowMediaPlayer so
 * preparation succeeds with a 60 s duration. Robolectric has no media session service, so commands
 * go straight to the session's framework callback, taken out by reflection. Playback state is read
 * through a compat controller after idling the main looper. The tests cover playing with a
 * foreground notification, pausing and self-stopping, browsing, media buttons, the exit broadcast,
 * and skipping failed tracks.
 */
package com.opera.android.mediaplayer.audio;

import android.app.Notification;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.media.MediaMetadata;
import android.media.MediaPlayer;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import com.opera.android.MiniActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.LoopbackServer;
import unnamed.MediaNotificationManager;
import unnamed.MusicLibrary;
import unnamed.TrackEntry;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerServiceTest {
    /**
     * Fresh per test and stopped in tearDown, so each test's published paths start empty.
     */
    private LoopbackServer server;
    private AudioPlayerService service;
    /**
     * Built on the service's own session token, so it sees the same playback state the service
     * publishes.
     */
    private MediaControllerCompat controller;

    /** Adds a track whose media the loopback server serves; the player finds it 60 s long. */
    private String addTrack(String id, String title) {
        String url = server.baseUrl() + "/" + id + ".mp3";
        // The body is only 64 zero bytes; the 60 s length comes from the media info registered
        // below, not from this content.
        server.publish("/" + id + ".mp3", "audio/mpeg", new byte[64]);
        MediaMetadataCompat metadata = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, id)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title).build();
        MusicLibrary.getInstance().entries.put(id, new TrackEntry(metadata, url, Collections.emptyMap()));
        // Registering media info for exactly this data source (the URL with no headers) is what
        // lets the shadow player prepare it; an unregistered source would not load.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse(url), Collections.emptyMap()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        return url;
    }

    @Before
    public void setUp() throws Exception {
        server = new LoopbackServer();
        // The first track must be in the library before the service is created.
        addTrack("m1", "First");
        service = Robolectric.buildService(AudioPlayerService.class).create().get();
        controller = new MediaControllerCompat(service, service.getSessionToken());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Robolectric has no media session service: hand commands to the session's callback as it would. */
    private MediaSession.Callback session() {
        // Walks from the compat session to the framework session, then to its callback handler,
        // then to the callback the service installed; the field names are those of the framework
        // and compat classes.
        MediaSessionCompat compat = ReflectionHelpers.getField(service, "mediaSession");
        Object handler = ReflectionHelpers.getField(compat.getMediaSession(), "mCallback");
        return ReflectionHelpers.getField(handler, "mCallback");
    }

    /** Plays the first track, with the media session service's part: the notification's controller learns its metadata. */
    private void play() {
        MediaNotificationManager manager = ReflectionHelpers.getField(service, "notificationManager");
        // The notification's own controller has no session service to feed it, so its shadow is
        // given the first track's metadata by hand before playing.
        shadowOf((MediaController) manager.controller.getMediaController()).setMetadata(
                (MediaMetadata) MusicLibrary.getInstance().entries.get("m1").metadata.getMediaMetadata());
        session().onPlay();
    }

    private int state() {
        // State changes are posted to the main looper, so it is idled before reading them.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.getPlaybackState().getState();
    }

    @Test
    public void playsTrackWithNotificationPausesByCommandAndStopsAMinuteLater() {
        play();
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
        // The library entry's duration is filled from the 60000 ms registered in addTrack, which
        // shows the player's measured length is written back into the library metadata.
        assertEquals(60000, MusicLibrary.getInstance().entries.get("m1").metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION));
        assertEquals(2131755009, shadowOf(service).getLastForegroundNotificationId());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("First", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(MiniActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // Commands reach the service as a start intent whose CMD_NAME extra names the action;
        // flags 0 and start id 2 are arbitrary values.
        service.onStartCommand(new Intent("com.example.android.mediabrowserservice.ACTION_CMD")
                .putExtra("CMD_NAME", "CMD_PAUSE"), 0, 2);
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state());
        // A pause alone must not stop the service.
        assertFalse(shadowOf(service).isStoppedBySelf());
        // Advancing the main looper a full minute runs the delayed stop posted on pause, after
        // which the service has stopped itself.
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void browserGetsRootAndPlayableTracksOnlyWhenAllowed() {
        // Added after the service was created, yet listed below, so children are read from the
        // library when they are loaded.
        addTrack("m2", "Second");
        // The app's own package and uid are accepted with the root id "__ROOT__".
        assertEquals("__ROOT__", service.onGetRoot(service.getPackageName(), Process.myUid(), null).getRootId());
        List<MediaBrowserCompat.MediaItem> items = new ArrayList<>();
        service.onLoadChildren(items::addAll);
        assertEquals(2, items.size());
        assertEquals("m2", items.get(1).getMediaId());
        assertTrue(items.get(1).isPlayable());

        // Another package is refused both with a foreign uid and with the app's own uid.
        assertNull(service.onGetRoot("com.example.other", Process.myUid() + 1, null));
        assertNull(service.onGetRoot("com.example.other", Process.myUid(), null));
    }

    @Test
    public void mediaButtonPauseReachesSession() {
        play();
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
        // Only an ACTION_DOWN key event is sent; the test expects that alone to pause playback.
        session().onMediaButtonEvent(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE)));
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state());
    }

    @Test
    public void notificationExitHidesNotification() {
        play();
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
        // The exit broadcast is limited to the app's package so only its receiver gets it; the
        // looper is idled so the receiver runs before the check.
        service.sendBroadcast(new Intent("com.opera.android.mediabrowserservice.EXIT").setPackage(service.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void failedTracksAreSkippedThenReportedAsError() {
        // The library is emptied so the queue holds only the three tracks added here.
        MusicLibrary.getInstance().entries.clear();
        addTrack("removed", "Removed");
        addTrack("lost", "Lost");
        // The bad track's data source is set to throw an IOException on load.
        ShadowMediaPlayer.addException(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse(addTrack("bad", "Bad")), Collections.emptyMap()), new IOException("unreachable"));
        // The queue is built while "removed" is still present, then that entry is taken out of the
        // library, so the queue refers to a track the library no longer has.
        service.loadQueue(true);
        MusicLibrary.getInstance().entries.remove("removed");

        session().onPlay();
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
        // The server-died error on the playing player makes the service move on. The final state
        // expected is ERROR, with the active queue item id 2, not a stop at the first failure.
        shadowOf(service.playback.mediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        assertEquals(PlaybackStateCompat.STATE_ERROR, state());
        assertEquals("This audio could not be played", controller.getPlaybackState().getErrorMessage().toString());
        assertEquals(2, controller.getPlaybackState().getActiveQueueItemId());
    }
}
