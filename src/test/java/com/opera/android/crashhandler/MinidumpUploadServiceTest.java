/*
 * Tests of minidump uploading against a LoopbackServer, whose URL is written to the crash handler
 * preferences before each test. Together they check several rules: a successful upload posts the
 * file, deletes it and records a time stamp; ten recent stamps stop further sending; a failed
 * attempt renames the file with a .tryN suffix until the third failure deletes it; and the find
 * intents queue every dump or only the newest.
 */
package com.opera.android.crashhandler;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubs.LoopbackServer;
import unnamed.AppCore;
import unnamed.MinidumpUploader;
import unnamed.PrefsFile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MinidumpUploadServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LoopbackServer server;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws IOException {
        server = new LoopbackServer();
        prefs = AppCore.getPreferences(PrefsFile.CRASH_HANDLER);
        // commit() rather than apply() writes the URL before the uploader reads it.
        prefs.edit().putString(MinidumpUploader.PREF_URL, server.baseUrl() + "/crash").commit();
    }

    @After
    public void tearDown() {
        // Stopping the server frees it, so each test gets a fresh server with an empty received
        // list.
        server.stop();
    }

    private File dump(String name) throws IOException {
        File file = new File(app.getCacheDir(), name);
        // Each dump's content is its own name, so a request body can be matched to the file that
        // was sent.
        Files.write(file.toPath(), name.getBytes());
        return file;
    }

    private void upload(File file) {
        // The upload runs directly on the test thread rather than through a started service.
        MinidumpUploadService.uploadMinidump(MinidumpUploadService.createUploadIntent(app, file));
    }

    @Test
    public void uploadPostsTheDumpDeletesItAndStampsTheTime() throws IOException {
        File file = dump("a.dmp");
        upload(file);
        assertEquals("a.dmp", server.received().get(0).bodyText());
        assertEquals("/crash", server.received().get(0).path);
        assertFalse(file.exists());
        // Stamps are stored as comma-separated millisecond times; one successful upload leaves one
        // stamp.
        assertEquals(1, prefs.getString("upload.stamps", "").split(",").length);
    }

    @Test
    public void tenUploadsInSevenDaysDeleteTheNextUnsent() throws IOException {
        List<String> stamps = new ArrayList<>();
        // Ten distinct stamps, each about one second old and offset by i ms, all fall inside the
        // seven-day window.
        for (int i = 0; i < 10; i++) stamps.add(String.valueOf(System.currentTimeMillis() - 1000 - i));
        prefs.edit().putString("upload.stamps", String.join(",", stamps)).commit();
        File file = dump("a.dmp");
        upload(file);
        // With the limit reached, the dump is deleted without any request being made.
        assertFalse(file.exists());
        assertTrue(server.received().isEmpty());
    }

    @Test
    public void failedUploadsAdvanceTheAttemptAndTheThirdFailureEndsIt() throws IOException {
        // Every request to /crash now gets status 500.
        server.setStatus("/crash", 500);
        upload(dump("a.dmp"));
        // A first failed attempt renames a.dmp to a.dmp.try1.
        assertTrue(new File(app.getCacheDir(), "a.dmp.try1").isFile());
        // A dump already at try2 becomes try3 when it fails again.
        upload(dump("b.dmp.try2"));
        File last = new File(app.getCacheDir(), "b.dmp.try3");
        assertTrue(last.isFile());
        upload(last);
        assertFalse(last.exists());
        // Only two requests arrive, for a.dmp and b.dmp.try2; the try3 file is deleted without
        // being sent.
        assertEquals(2, server.received().size());
    }

    @Test
    public void findAllQueuesEveryDumpAndFindLastTheNewest() throws IOException {
        // Makes a.dmp older than b.dmp, which keeps the current time.
        dump("a.dmp").setLastModified(1000);
        File newest = dump("b.dmp");
        // A file that is not a .dmp must not be queued.
        dump("other.txt");
        MinidumpUploadService service = Robolectric.buildService(MinidumpUploadService.class).create().get();
        // onHandleIntent is called directly, so the service starts it requests are only recorded
        // and do not run.
        service.onHandleIntent(new Intent("com.opera.android.apps.mini.crash.ACTION_FIND_ALL"));
        assertNotNull(shadowOf(app).getNextStartedService().getStringExtra("minidump_file"));
        assertNotNull(shadowOf(app).getNextStartedService().getStringExtra("minidump_file"));
        // Exactly two upload intents were queued, one for each .dmp file; other.txt was skipped.
        assertNull(shadowOf(app).getNextStartedService());
        service.onHandleIntent(MinidumpUploadService.createFindLastIntent(app));
        Intent upload = shadowOf(app).getNextStartedService();
        // Find-last picks the dump with the latest modification time.
        assertEquals(newest.getAbsolutePath(), upload.getStringExtra("minidump_file"));
        service.onHandleIntent(upload);
        assertFalse(newest.exists());
        // Only the upload run here reached the server, because the queued starts never ran.
        assertEquals(1, server.received().size());
    }
}
