/*
 * Exercises the manifest-declared news cache content providers through the application's
 * ContentResolver. checkPaths inserts and reads back a row for each path. checkRules checks bulk
 * inserts that skip bad rows, the change notifications sent only when rows are touched, and the
 * rejection of URIs that end in a row id.
 */
package com.opera.android.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** Both news cache providers, as the manifest declares them, through the app's ContentResolver. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NewsCacheProvidersTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    /**
     * Fetched once; the counts compared below rely on this list growing as the providers notify
     * the resolver.
     */
    private final List<?> notified = shadowOf(resolver).getNotifiedUris();

    private static ContentValues row(String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        return values;
    }

    /** Paths and one column of each path's table, in pairs. */
    private void checkPaths(String authority, String... pathsAndColumns) {
        // Steps two at a time over the varargs, which alternate a path with a column of that
        // path's table.
        for (int i = 0; i < pathsAndColumns.length; i += 2) {
            Uri uri = Uri.parse("content://" + authority + "/" + pathsAndColumns[i]);
            int before = notified.size();
            // On an empty table the first insert returns the path with row id 1 appended, e.g.
            // .../newsfeed/1.
            assertEquals(Uri.withAppendedPath(uri, "1"), resolver.insert(uri, row(pathsAndColumns[i + 1], "x")));
            // Each insert notifies exactly one URI.
            assertEquals(before + 1, notified.size());
            try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
                cursor.moveToFirst();
                assertEquals("x", cursor.getString(cursor.getColumnIndexOrThrow(pathsAndColumns[i + 1])));
            }
        }
    }

    private void checkRules(Uri uri, String column) {
        ContentValues bad = row("no_such_column", "x");
        // Three rows are offered and 2 are counted: the row with an unknown column is skipped
        // without aborting the other two.
        assertEquals(2, resolver.bulkInsert(uri, new ContentValues[] {row(column, "a"), bad, row(column, "b")}));
        // The same bad row sent alone through insert is not skipped but surfaces as an
        // SQLException.
        assertThrows(android.database.SQLException.class, () -> resolver.insert(uri, bad));
        int before = notified.size();
        // A null selection updates both rows, so the query for "c" below finds 2.
        assertEquals(2, resolver.update(uri, row(column, "c"), null, null));
        try (Cursor cursor = resolver.query(uri, null, column + "=?", new String[] {"c"}, null)) {
            assertEquals(2, cursor.getCount());
        }
        assertEquals(2, resolver.delete(uri, null, null));
        // The update and the delete notified once each, hence before + 2.
        assertEquals(before + 2, notified.size());
        // On the now empty table, update and delete change 0 rows and send no notification, so the
        // count stays at before + 2.
        assertEquals(0, resolver.update(uri, row(column, "d"), null, null));
        assertEquals(0, resolver.delete(uri, null, null));
        assertEquals(before + 2, notified.size());
        // A URI ending in a row id matches no route, so insert and getType both throw
        // UnsupportedOperationException.
        Uri unknown = Uri.withAppendedPath(uri, "1");
        assertThrows(UnsupportedOperationException.class, () -> resolver.insert(unknown, row(column, "e")));
        assertThrows(UnsupportedOperationException.class, () -> resolver.getType(unknown));
    }

    @Test
    public void newsfeedPathsStoreAndType() {
        // Ten newsfeed paths, each paired with a text column of its table.
        checkPaths("com.opera.mini.android.newsfeed", "newsfeed", "title", "categories", "name",
                "newsfeedimgs", "url", "sources", "name", "topics", "name", "feedback_reasons", "text",
                "channels", "name", "locations", "name", "message", "text", "citylist", "name");
    }

    @Test
    public void newsfeedRules() {
        checkRules(Uri.parse("content://com.opera.mini.android.newsfeed/newsfeed"), "title");
    }

    @Test
    public void recsysPathsStoreAndType() {
        // The recsys provider's two paths, each checked the same way.
        checkPaths("com.opera.mini.android.recsys", "recommendation", "title", "category", "name");
    }

    @Test
    public void recsysRules() {
        checkRules(Uri.parse("content://com.opera.mini.android.recsys/category"), "name");
    }
}
