/*
 * Checks that the file content provider hides a shared file from the app's own process and serves
 * it to any other process. The same URI first yields no type and no descriptor, and then, once the
 * Binder shadow reports a foreign pid, it yields a text MIME type and the bytes written to disk.
 */
package com.opera.android.io;

import android.app.Application;
import android.content.ContentResolver;
import android.net.Uri;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class OperaFileContentProviderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    @Test
    public void otherAppsReadASharedFile() throws Exception {
        File file = new File(app.getFilesDir(), "note.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("hello".getBytes(StandardCharsets.UTF_8));
        }
        // The shared URI wraps a plain file URI for a file under the app's files directory, so the
        // provider can resolve it back to that file.
        Uri shared = OperaFileContentProvider.buildFileUri(Uri.fromFile(file));
        assertNull(resolver.getType(shared));
        assertNull(resolver.openFileDescriptor(shared, "r"));

        // Any pid that differs from the test's own stands for another app; the provider's answers
        // change only because of this caller pid.
        ShadowBinder.setCallingPid(Process.myPid() + 1);
        assertEquals("text/plain", resolver.getType(shared));
        try (InputStream in = resolver.openInputStream(shared)) {
            assertEquals("hello", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // The bare authority, with no file path after it, is typed as any MIME type, not as null.
        assertEquals("*/*", resolver.getType(Uri.parse("content://com.opera.mini.android.operafile/")));
    }
}
