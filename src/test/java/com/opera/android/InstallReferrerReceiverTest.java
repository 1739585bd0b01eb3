/*
 * Robolectric tests of the install-referrer receiver and of the data-usage provider's caller
 * check. A referrer extra ends up as a setting, as a single posted change event and as counts in
 * the stats preferences. A broadcast without the extra leaves the stored referrer and the stats
 * file as they were. A provider query from a package signed with a foreign certificate must throw.
 * The settings manager and stats preferences come from the same process-wide accessors the app
 * itself uses, so the tests read the app's own stores.
 */
package com.opera.android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;

import com.opera.android.settings.SettingsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

import unnamed.AppCore;
import unnamed.EventBus;
import unnamed.PrefsFile;
import unnamed.SettingChangedEvent;
import unnamed.SettingsProvider;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerReceiverTest {
    private static final String ACTION = "com.android.vending.INSTALL_REFERRER";

    private final SettingsManager settings = SettingsProvider.getSettingsManager();
    private final SharedPreferences stats = AppCore.getPreferences(PrefsFile.OSP_STATS);

    @Test
    public void referrerIsStoredTrackedAndCounted() {
        // The recorder keeps every event it is given, so the size check below shows the broadcast
        // posted exactly one event, the setting change.
        OperaMiniApplicationTest.Recorder recorder = new OperaMiniApplicationTest.Recorder();
        EventBus.register(recorder);
        new InstallReferrerReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent(ACTION).putExtra("referrer", "u=1"));
        assertEquals("u=1", settings.getString("install_referrer"));
        assertEquals(1, recorder.events.size());
        assertEquals("install_referrer", ((SettingChangedEvent) recorder.events.get(0)).key);
        // One broadcast increments two counters by one each: a key built from the referrer value
        // and a fixed numbered key.
        assertEquals(1, stats.getInt("event.referrer:u=1", 0));
        assertEquals(1, stats.getInt("event.32", 0));
    }

    @Test
    public void withoutExtraTheStoredReferrerStaysAndStatsOffTrackNothing() {
        // Seeds an old referrer and sets usage statistics to 1, which this test treats as
        // statistics off; the receiver must then change neither the setting nor the stats file.
        settings.setString("install_referrer", "old");
        settings.setInt("ga_usage_statistics", 1);
        new InstallReferrerReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(ACTION));
        assertEquals("old", settings.getString("install_referrer"));
        // An empty stats file shows that nothing at all was counted for the referrer-less
        // broadcast.
        assertTrue(stats.getAll().isEmpty());
    }

    /**
     * The test passes only if the query throws SecurityException, that is, only if the provider
     * refuses the caller.
     */
    @Test(expected = SecurityException.class)
    public void dataUsageIsRefusedToCallersNotSignedWithItsKeys() throws Exception {
        // The caller is signed with a real certificate: the first of the JDK's trusted ones.
        KeyStore keys = KeyStore.getInstance("JKS");
        // The JDK's cacerts keystore supplies a well-formed encoded certificate, so the fake
        // package carries a real signature that is not the app's own.
        try (InputStream in = new FileInputStream(System.getProperty("java.home") + "/lib/security/cacerts")) {
            keys.load(in, null);
        }
        PackageInfo caller = new PackageInfo();
        caller.packageName = "org.example.caller";
        caller.signatures = new Signature[]{new Signature(keys.getCertificate(keys.aliases().nextElement()).getEncoded())};
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.installPackage(caller);
        // Mapping uid 20000 to the package and making it the calling uid makes the provider see
        // this package as the one querying it.
        packages.setPackagesForUid(20000, caller.packageName);
        ShadowBinder.setCallingUid(20000);
        RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse("content://com.opera.mini.android.minidata/DataUsageStats"), null, null, null, null);
    }
}
