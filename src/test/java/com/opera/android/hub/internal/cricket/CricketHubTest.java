/*
 * Runs the cricket video fragment against a local LoopbackServer serving the content hub API, then
 * checks which adapter the list ends up with, how it is laid out, which requests were sent and
 * what a click starts. setUp publishes an auth token and two videos and points the contenthub.url
 * system property at the server; tearDown clears the property and stops the server. open hosts a
 * new VideoFragment in a new activity, waitFor idles the main looper until the background load has
 * landed, and layOut forces a fixed-size layout so that children exist to read or click.
 */
package com.opera.android.hub.internal.cricket;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.opera.android.OperaMiniApplicationTest.Recorder;
import com.opera.android.TestApp;
import com.opera.android.hub.internal.cricket.notifications.CricketBarService;
import com.opera.android.hub.internal.cricket.views.details.video.VideoFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import stubs.LoopbackServer;
import unnamed.AnalyticsEvent;
import unnamed.AppUtils;
import unnamed.BrokenPlaceholderAdapter;
import unnamed.EventBus;
import unnamed.EmptyStateAdapter;
import unnamed.EventType;
import unnamed.LoadingPlaceholderAdapter;
import unnamed.MatchListAdapter;
import unnamed.MatchStatus;
import unnamed.SettingsProvider;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CricketHubTest {
    /**
     * Path prefix shared by published resources, setStatus paths and recorded request paths.
     */
    private static final String API = "/api/contenthub/1.0/";
    private final TestApp app = (TestApp) RuntimeEnvironment.getApplication();
    private LoopbackServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new LoopbackServer();
        System.setProperty("contenthub.url", server.baseUrl() + API);
        publish("auth", "{\"access_token\":\"T\"}");
        publish("cricket_videos", "{\"videos\":[{\"title\":\"Six\",\"url\":\"https://v.example/1\"},"
                + "{\"title\":\"Four\",\"url\":\"https://v.example/2\"}]}");
    }

    @After
    public void tearDown() {
        System.clearProperty("contenthub.url");
        server.stop();
    }

    @Test
    public void appStartStartsTheCricketBarOnlyWhileItIsOn() {
        shadowOf(Looper.getMainLooper()).idle();
        // With the setting still off, startup starts no service.
        assertNull(shadowOf(app).getNextStartedService());
        SettingsProvider.getSettingsManager().setBoolean("cricket_bar", true);
        // restart runs startup again, now with the cricket bar setting on.
        app.restart();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CricketBarService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void matchVideosLoadIntoAList() {
        RecyclerView list = open("m1");
        // A loading placeholder shows before the response arrives.
        assertTrue(list.getAdapter() instanceof LoadingPlaceholderAdapter);
        waitFor(() -> list.getAdapter() instanceof MatchListAdapter);
        assertTrue(list.getLayoutManager() instanceof LinearLayoutManager);
        assertEquals("Six", ((TextView) layOut(list).getChildAt(0)).getText().toString());
        // Request 0 is the auth call; request 1 fetches the videos with the match key and the
        // token T from the auth reply.
        assertEquals("match_key=m1&access_token=T", server.received().get(1).query);
    }

    @Test
    @Config(qualifiers = "land")
    public void allVideosShowInAGridInLandscape() {
        RecyclerView list = open(null);
        waitFor(() -> list.getAdapter() instanceof MatchListAdapter);
        // The land qualifier switches the list to a grid, and with no match key the query carries
        // only the token.
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        assertEquals("access_token=T", server.received().get(1).query);
    }

    @Test
    public void aClickTracksTheEventAndOpensTheVideo() {
        AppUtils.getCricketManager(app).getMatch("m1").status = MatchStatus.COMPLETED;
        Recorder recorder = new Recorder();
        EventBus.register(recorder);
        RecyclerView list = open("m1");
        waitFor(() -> list.getAdapter() instanceof MatchListAdapter);
        // Clicking the second child opens the second video's URL.
        layOut(list).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(EventType.MATCH_VIDEOS, ((AnalyticsEvent) recorder.events.get(0)).type);
        // The click starts an intent through the activity with a title, the app's android-app URI
        // as the referrer, and a toolbar colour taken from a resource colour.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("https://v.example/2"), intent.getData());
        assertEquals("Cricket video", intent.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals(Uri.parse("android-app://" + app.getPackageName()), intent.getParcelableExtra(Intent.EXTRA_REFERRER));
        assertEquals(app.getColor(0x7f0f006f), intent.getIntExtra("android.support.customtabs.extra.TOOLBAR_COLOR", 0));
    }

    @Test
    public void emptyListsAndFailuresShowTheirStates() {
        publish("cricket_videos", "{\"videos\":[]}");
        RecyclerView all = open(null);
        // Comparing classes exactly keeps subclasses of EmptyStateAdapter from passing.
        waitFor(() -> all.getAdapter() != null && all.getAdapter().getClass() == EmptyStateAdapter.class);
        assertEquals("No videos yet", ((TextView) layOut(all).getChildAt(0)).getText().toString());

        // An empty body counts as a failure and shows the broken placeholder, as a 500 from the
        // videos endpoint does below.
        publish("cricket_videos", "");
        RecyclerView empty = open("m3");
        waitFor(() -> empty.getAdapter() instanceof BrokenPlaceholderAdapter);

        server.setStatus(API + "cricket_videos", 500);
        RecyclerView match = open("m1");
        waitFor(() -> match.getAdapter() instanceof BrokenPlaceholderAdapter);

        // When auth returns 401 only one new request is made, the auth call itself, so the videos
        // endpoint is never reached.
        server.setStatus(API + "auth", 401);
        int requests = server.received().size();
        RecyclerView other = open("m2");
        waitFor(() -> other.getAdapter() instanceof BrokenPlaceholderAdapter);
        assertEquals(requests + 1, server.received().size());
        assertEquals(API + "auth", server.received().get(requests).path);
    }

    private void publish(String name, String json) {
        server.publish(API + name, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private RecyclerView open(String matchKey) {
        // Each call builds a new activity and keeps it in the field, so a click test can read its
        // started activities; a null key is passed on as a null argument.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoFragment fragment = new VideoFragment();
        Bundle args = new Bundle();
        args.putString("MATCH_KEY", matchKey);
        fragment.setArguments(args);
        // commitNow attaches the fragment at once, so getView is set when this returns.
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return (RecyclerView) fragment.getView();
    }

    private static RecyclerView layOut(RecyclerView list) {
        // RecyclerView creates children only during layout, so it is measured and laid out at 480
        // by 800 before getChildAt is read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static void waitFor(BooleanSupplier condition) {
        // Polls for up to 5000 ms, idling the main looper and sleeping 10 ms between checks so
        // background loads can post their results; past the deadline it fails with "timed out",
        // and an interrupt becomes an AssertionError.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
