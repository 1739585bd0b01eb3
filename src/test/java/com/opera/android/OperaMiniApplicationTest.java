/*
 * Robolectric tests of the application's start-up and of its process-wide services, run on
 * TestApp, which can restart the app in place. Recorder collects posted events in one list and is
 * also used by other test classes. The tests cover fresh-install defaults and the start broadcast,
 * and migration of old setting keys on restart. They also cover how activity launches are
 * rerouted: web view intents become navigation events and the ad activity goes to an interceptor.
 * Finally they check the process-name provider and that settings post events only when a value
 * really changes.
 */
package com.opera.android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.android.gms.ads.AdActivity;
import com.opera.android.ads.AdmobIntentInterceptor;
import com.opera.android.settings.SettingsManager;
import com.opera.android.utilities.ProcessInfoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppCore;
import unnamed.CompressionMode;
import unnamed.EventBus;
import unnamed.NavigationOrigin;
import unnamed.NavigationRequest;
import unnamed.PrefsFile;
import unnamed.ReaderMode;
import unnamed.SettingChangedEvent;
import unnamed.SettingsProvider;
import unnamed.StartupStatus;
import unnamed.Subscribe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OperaMiniApplicationTest {
    /**
     * Takes Object, so events of different types, such as setting changes and navigation requests,
     * land in one list in posting order for the tests to index.
     */
    public static class Recorder {
        public final List<Object> events = new ArrayList<>();

        @Subscribe
        public void on(Object event) {
            events.add(event);
        }
    }

    /**
     * The runner's application is the test app, which is what makes restart available below.
     */
    private final TestApp app = (TestApp) RuntimeEnvironment.getApplication();

    @Test
    public void freshInstallGetsDefaultsAndAnnouncesStart() {
        SettingsManager settings = SettingsProvider.getSettingsManager();
        // A fresh install writes the settings version, the javascript default and first-run
        // values; the installation id is three two-digit lowercase hex groups separated by spaces.
        assertEquals(6, settings.prefs.getInt("settings_version_key", 0));
        assertEquals(1, settings.getInt("javascript"));
        assertTrue(settings.getString("installation_id").matches("[0-9a-f]{2} [0-9a-f]{2} [0-9a-f]{2}"));
        assertEquals("28.0.2254.119224", settings.getString("settings_first_app_version"));
        assertEquals(4096, StartupStatus.get());
        // The first broadcast sent is the start announcement, and it is limited to the app's own
        // package.
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.opera.android.action.APP_START", broadcast.getAction());
        assertEquals(app.getPackageName(), broadcast.getPackage());
    }

    @Test
    public void startMigratesOldSettings() {
        // Leaves only old-style keys in the settings file; commit writes them synchronously, so
        // the restart reads them.
        AppCore.getPreferences(PrefsFile.SETTINGS).edit().clear().putInt("turbo_ad_blocking", 1)
                .putInt("version_code", 91234).putInt("reader_mode_by_default", 1).commit();
        // Restart clears process-wide state and runs onCreate again, so the settings manager is
        // rebuilt from the seeded file.
        app.restart();
        SettingsManager settings = SettingsProvider.getSettingsManager();
        SharedPreferences prefs = settings.prefs;
        // The ad-blocking value moves to its new key and the old key is gone; an upgraded install
        // gets no first app version, unlike the fresh install above.
        assertEquals(1, prefs.getInt("obml_ad_blocking", 0));
        assertFalse(prefs.contains("turbo_ad_blocking"));
        assertEquals("9", settings.previousVersionName);
        assertEquals(ReaderMode.ALWAYS, settings.getReaderMode());
        assertFalse(prefs.contains("settings_first_app_version"));
    }

    @Test
    public void viewIntentsForWebPagesBecomeNavigations() {
        Recorder recorder = new Recorder();
        EventBus.register(recorder);
        // An https view intent starts no activity; instead a navigation request carrying the URL,
        // with origin Ad, is posted.
        app.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/a")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        assertNull(shadowOf(app).getNextStartedActivity());
        NavigationRequest request = (NavigationRequest) recorder.events.get(0);
        assertEquals(NavigationOrigin.Ad, request.origin);
        assertEquals("https://example.com/a", request.url);

        // A Play Store URL goes through as a normal activity start and posts nothing, so the event
        // count stays at one.
        app.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        assertNotNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, recorder.events.size());
    }

    @Test
    public void adActivityLaunchGoesToInterceptor() {
        // Starting the ad activity is redirected to the interceptor, and the original extra is
        // carried over.
        app.startActivity(new Intent(app, AdActivity.class).putExtra("k", 1).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AdmobIntentInterceptor.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("k", 0));
    }

    @Test
    public void providerMarksBrowserProcess() {
        assertTrue(ProcessInfoProvider.isBrowserProcess());
        // After the provider's onCreate marks this as the browser process, detecting the name
        // gives "browser".
        ProcessInfoProvider.detectProcessName();
        assertEquals("browser", ProcessInfoProvider.getProcessName());
    }

    @Test
    public void settingsPostChangesOnly() {
        SettingsManager settings = SettingsProvider.getSettingsManager();
        Recorder recorder = new Recorder();
        EventBus.register(recorder);
        // Writing values equal to the current ones posts no event for either setting.
        settings.setInt("javascript", 1);
        settings.setString("install_referrer", "");
        assertTrue(recorder.events.isEmpty());
        settings.setInt("javascript", 0);
        settings.setString("install_referrer", "r");
        assertEquals(0, settings.getInt("javascript"));
        assertEquals("r", settings.getString("install_referrer"));
        // Each real change posts one event, and the last one carries the new key and value.
        assertEquals(2, recorder.events.size());
        SettingChangedEvent event = (SettingChangedEvent) recorder.events.get(1);
        assertEquals("install_referrer", event.key);
        assertEquals("r", event.value);

        // Turning compression off while the override is on: the last mode posted is no compression.
        settings.setCompressionMode(CompressionMode.TURBO);
        settings.setCompressionOverride(true);
        settings.setCompressionMode(CompressionMode.NO_COMPRESSION);
        // Only the last compression_mode event counts, whatever other compression events the
        // earlier calls posted in between.
        String mode = null;
        for (Object posted : recorder.events) {
            SettingChangedEvent change = (SettingChangedEvent) posted;
            if (change.key.equals("compression_mode")) mode = change.value;
        }
        assertEquals(CompressionMode.NO_COMPRESSION.toString(), mode);
    }
}
