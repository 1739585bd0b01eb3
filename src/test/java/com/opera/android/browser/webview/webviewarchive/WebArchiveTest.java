/*
 * Tests of the web archive content provider and of MigrationTaskService, both working on files in
 * WebArchiveDirectory. The provider serves a page whose stored form is a gzip file, decompressing
 * it on an AsyncTask into a pipe. The @Before hook makes such tasks run inline. Migration
 * compresses plain pages together with their metadata files and schedules another run through
 * AlarmManager when a page fails.
 */
package com.opera.android.browser.webview.webviewarchive;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;

import unnamed.WebArchiveDirectory;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebArchiveTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    /**
     * Directory shared by the helpers and both tests; it is created on demand with mkdirs.
     */
    private final File dir = new File(WebArchiveDirectory.getPath());

    /**
     * Robolectric's pipe is a plain file, so a read that outran the decompressing task would end
     * early instead of waiting as on a device: the task runs before the read end is handed out.
     */
    @Before
    public void decompressBeforeReading() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private File write(String name, String text) throws Exception {
        // mkdirs does nothing when the directory already exists, so calling write repeatedly is
        // harmless.
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private Uri uri(File file) {
        // The file's path follows the provider authority, so the provider can map the uri path
        // back to a file.
        return Uri.parse("content://com.opera.mini.android.webarchive" + file.getPath());
    }

    @Test
    public void gzippedPageIsServedPlain() throws Exception {
        dir.mkdirs();
        // Only the compressed p.mht.gzip exists on disk; the test then asks for p.mht.
        try (GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(new File(dir, "p.mht.gzip")))) {
            out.write("saved page".getBytes(StandardCharsets.UTF_8));
        }
        File page = new File(dir, "p.mht");
        // A .mht page is reported as multipart/related.
        assertEquals("multipart/related", resolver.getType(uri(page)));
        try (InputStream in = resolver.openInputStream(uri(page))) {
            assertEquals("saved page", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // Opening for writing is refused.
        assertThrows(SecurityException.class, () -> resolver.openFileDescriptor(uri(page), "w"));
        // The ".." step resolves to a file outside the archive directory; reading it is refused
        // even though the file exists.
        File outside = new File(dir, "../other.mht");
        Files.write(outside.toPath(), new byte[1]);
        assertThrows(SecurityException.class, () -> resolver.openFileDescriptor(uri(outside), "r"));
    }

    @Test
    public void migrationGzipsPagesWithTheirMetadata() throws Exception {
        File page = write("a.webarchivexml", "page a");
        write("a.webarchivexml.metadata", "meta");
        MigrationTaskService service = Robolectric.buildService(MigrationTaskService.class).create().get();
        // With every page paired with its metadata file, migrateArchives returns 0 and removes the
        // plain page.
        assertEquals(0, service.migrateArchives());
        assertFalse(page.exists());
        // The metadata file is renamed with "gzip" inserted after the page's base name:
        // a.webarchivexml.metadata becomes a.gzip.webarchivexml.metadata.
        assertTrue(new File(dir, "a.gzip.webarchivexml.metadata").exists());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // No retry alarm is set after a run in which every page migrated.
        assertNull(shadowOf(alarms).getNextScheduledAlarm());

        // A page that fails to move (here: no metadata) stays plain, and another run is scheduled.
        File lone = write("b.mht", "page b");
        service.migrateArchives();
        assertTrue(lone.exists());
        assertFalse(new File(dir, "b.mht.gzip").exists());
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        // The second run left the compressed page as it was.
        try (InputStream in = resolver.openInputStream(uri(page))) {
            assertEquals("page a", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
