/*
 * Gives four newsfeed cache tables each a URI path, an SQLite table name and a MIME type for
 * directory cursors. NewsfeedDbHelper creates these tables under the same TABLE_NAME values. Each
 * buildUri appends the path and then the row id to the provider's content URI, so id 42 in
 * SourceTable gives contentUri/sources/42.
 */
package unnamed;

import android.content.ContentUris;
import android.net.Uri;

import com.opera.android.news.newsfeed.internal.cache.NewsfeedContentProvider;

/** The tables of NewsfeedContentProvider that are named by their contract: path, table, type. */
public final class NewsfeedContract {

    /**
     * Each table's CONTENT_TYPE is this prefix followed by its PATH, so the topics table's type
     * ends in "newsfeed/topics".
     */
    private static final String CONTENT_TYPE_BASE = "vnd.android.cursor.dir/com.opera.mini.android.newsfeed/";

    public static final class SourceTable {
        /**
         * PATH and TABLE_NAME hold the same text but serve different layers. PATH goes into URIs
         * and the MIME type, and TABLE_NAME goes into SQL.
         */
        public static final String PATH = "sources";
        public static final String TABLE_NAME = "sources";
        public static final String CONTENT_TYPE = CONTENT_TYPE_BASE + PATH;

        public static Uri buildUri(long id) {
            return ContentUris.withAppendedId(Uri.withAppendedPath(NewsfeedContentProvider.contentUri, PATH), id);
        }
    }

    public static final class TopicTable {
        public static final String PATH = "topics";
        public static final String TABLE_NAME = "topics";
        public static final String CONTENT_TYPE = CONTENT_TYPE_BASE + PATH;

        public static Uri buildUri(long id) {
            return ContentUris.withAppendedId(Uri.withAppendedPath(NewsfeedContentProvider.contentUri, PATH), id);
        }
    }

    public static final class ChannelTable {
        public static final String PATH = "channels";
        public static final String TABLE_NAME = "channels";
        public static final String CONTENT_TYPE = CONTENT_TYPE_BASE + PATH;

        public static Uri buildUri(long id) {
            return ContentUris.withAppendedId(Uri.withAppendedPath(NewsfeedContentProvider.contentUri, PATH), id);
        }
    }

    public static final class LocationTable {
        public static final String PATH = "locations";
        public static final String TABLE_NAME = "locations";
        public static final String CONTENT_TYPE = CONTENT_TYPE_BASE + PATH;

        public static Uri buildUri(long id) {
            return ContentUris.withAppendedId(Uri.withAppendedPath(NewsfeedContentProvider.contentUri, PATH), id);
        }
    }
}
