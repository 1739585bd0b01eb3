/*
 * Exposes an SQLite database as a content provider under the com.opera.mini.android.newsfeed
 * authority, with each of ten URI paths mapped to one table. Every query and write runs the same
 * way: matchUri turns the URI into a numeric code or throws, getTableName turns that code into a
 * table name, and the operation runs against the database from the helper created in onCreate.
 * Successful inserts, every bulk insert, and deletes or updates that touch at least one row call
 * notifyChange on the request URI. Query cursors register for that same URI, so open cursors hear
 * about later writes. getType maps the same codes to MIME type strings.
 */
package com.opera.android.news.newsfeed.internal.cache;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import unnamed.ArticleUri;
import unnamed.CategoryUri;
import unnamed.CityListUri;
import unnamed.FeedbackReasonUri;
import unnamed.MessageUri;
import unnamed.NewsfeedContract;
import unnamed.NewsfeedDbHelper;
import unnamed.NewsfeedImageUri;

public class NewsfeedContentProvider extends ContentProvider {

    /**
     * Base URI for the provider; its authority must equal the one registered with uriMatcher
     * below, or paths appended to it will not match any table.
     */
    public static final Uri contentUri =
            Uri.parse("content://com.opera.mini.android.newsfeed/");

    /**
     * Filled once in the static block; match returns UriMatcher.NO_MATCH for any URI whose
     * authority and path are not registered.
     */
    private static final UriMatcher uriMatcher;

    /**
     * Match codes shared by uriMatcher, matchUri, getTableName, getType and insert; they only need
     * to be distinct, and their numeric order carries no meaning.
     */
    private static final int CATEGORIES = 200;
    private static final int NEWSFEED = 100;
    private static final int NEWSFEED_IMAGES = 300;
    private static final int SOURCES = 400;
    private static final int TOPICS = 500;
    private static final int FEEDBACK_REASONS = 600;
    private static final int CHANNELS = 700;
    private static final int LOCATIONS = 800;
    private static final int COMMENT_CONTENT = 900;
    private static final int CITY_LIST = 1000;

    static {
        // Each addURI registers an exact path with no wildcard, so a per-row URI such as
        // newsfeed/5 does not match and is rejected.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        uriMatcher.addURI("com.opera.mini.android.newsfeed", "newsfeed", NEWSFEED);
        uriMatcher.addURI("com.opera.mini.android.newsfeed", "categories", CATEGORIES);
        uriMatcher.addURI("com.opera.mini.android.newsfeed", "newsfeedimgs", NEWSFEED_IMAGES);
        uriMatcher.addURI("com.opera.mini.android.newsfeed", NewsfeedContract.SourceTable.PATH, SOURCES);
        uriMatcher.addURI("com.opera.mini.android.newsfeed", NewsfeedContract.TopicTable.PATH, TOPICS);
        uriMatcher.addURI("com.opera.mini.android.newsfeed", "feedback_reasons", FEEDBACK_REASONS);
        uriMatcher.addURI("com.opera.mini.android.newsfeed", NewsfeedContract.ChannelTable.PATH, CHANNELS);
        uriMatcher.addURI("com.opera.mini.android.newsfeed", NewsfeedContract.LocationTable.PATH, LOCATIONS);
        uriMatcher.addURI("com.opera.mini.android.newsfeed", "message", COMMENT_CONTENT);
        uriMatcher.addURI("com.opera.mini.android.newsfeed", "citylist", CITY_LIST);
    }

    /**
     * Set in onCreate, which the framework calls before any query or write, so the other methods
     * use it without a null check.
     */
    private NewsfeedDbHelper dbHelper;

    @Override
    public boolean onCreate() {
        dbHelper = new NewsfeedDbHelper(getContext());
        return true;
    }

    /**
     * Codes here must stay in step with matchUri, because a code accepted there but missing here
     * would throw at this point instead.
     */
    private static String getTableName(int id) {
        switch (id) {
            case NEWSFEED:
                return "articles";
            case CATEGORIES:
                return "categories";
            case NEWSFEED_IMAGES:
                return "images";
            case SOURCES:
                return NewsfeedContract.SourceTable.TABLE_NAME;
            case TOPICS:
                return NewsfeedContract.TopicTable.TABLE_NAME;
            case FEEDBACK_REASONS:
                return "feedback_reasons";
            case CHANNELS:
                return NewsfeedContract.ChannelTable.TABLE_NAME;
            case LOCATIONS:
                return NewsfeedContract.LocationTable.TABLE_NAME;
            case COMMENT_CONTENT:
                return "messages";
            case CITY_LIST:
                return "citylist";
            default:
                throw new UnsupportedOperationException("Unknown id: " + id);
        }
    }

    /**
     * Checks the URI before any database is opened; an unknown path yields NO_MATCH, which falls
     * to default and throws with the URI in the message.
     */
    private static int matchUri(Uri uri) {
        final int id = uriMatcher.match(uri);
        switch (id) {
            case CATEGORIES:
            case NEWSFEED:
            case NEWSFEED_IMAGES:
            case SOURCES:
            case TOPICS:
            case FEEDBACK_REASONS:
            case CHANNELS:
            case LOCATIONS:
            case COMMENT_CONTENT:
            case CITY_LIST:
                return id;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection,
                        String selection, String[] selectionArgs, String sortOrder) {
        final int id = matchUri(uri);
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        final String table = getTableName(id);
        // groupBy and having are always null, and a null selection returns every row of the table.
        final Cursor cursor = db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
        // Ties the cursor to the request URI, so a later notifyChange on that same URI from the
        // write methods marks the cursor's data as changed.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Matches directly rather than through matchUri, but gives the same result: any
        // unregistered URI falls to default and throws.
        switch (uriMatcher.match(uri)) {
            case CATEGORIES:
                return "vnd.android.cursor.dir/com.opera.mini.android.newsfeed/categories";
            case NEWSFEED:
                return "vnd.android.cursor.dir/com.opera.mini.android.newsfeed/newsfeed";
            case NEWSFEED_IMAGES:
                return "vnd.android.cursor.dir/com.opera.mini.android" +
                        ".newsfeed/newsfeedimgs";
            case SOURCES:
                return NewsfeedContract.SourceTable.CONTENT_TYPE;
            case TOPICS:
                return NewsfeedContract.TopicTable.CONTENT_TYPE;
            case FEEDBACK_REASONS:
                return "vnd.android.cursor.dir/com.opera.mini.android.newsfeed/feedback_reasons";
            case CHANNELS:
                return NewsfeedContract.ChannelTable.CONTENT_TYPE;
            case LOCATIONS:
                return NewsfeedContract.LocationTable.CONTENT_TYPE;
            case COMMENT_CONTENT:
                return "comment_content";
            case CITY_LIST:
                return "vnd.android.cursor.dir/com.opera.mini.android.newsfeed/citylist";
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final int id = matchUri(uri);
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        final String table = getTableName(id);
        // SQLiteDatabase.insert reports a failed insert by returning -1 rather than throwing, so
        // the check below decides between success and the SQLException at the end.
        final long rowid = db.insert(table, null, values);
        if (rowid > 0) {
            Uri newuri;
            // The returned URI is built per table from the new row id, e.g. a category stored as
            // row 7 yields CategoryUri.buildUri(7).
            switch (id) {
                case CATEGORIES:
                    newuri = CategoryUri.buildUri(rowid);
                    break;
                case NEWSFEED:
                    newuri = ArticleUri.buildUri(rowid);
                    break;
                case NEWSFEED_IMAGES:
                    newuri = NewsfeedImageUri.buildUri(rowid);
                    break;
                case SOURCES:
                    newuri = NewsfeedContract.SourceTable.buildUri(rowid);
                    break;
                case TOPICS:
                    newuri = NewsfeedContract.TopicTable.buildUri(rowid);
                    break;
                case FEEDBACK_REASONS:
                    newuri = FeedbackReasonUri.buildUri(rowid);
                    break;
                case CHANNELS:
                    newuri = NewsfeedContract.ChannelTable.buildUri(rowid);
                    break;
                case LOCATIONS:
                    newuri = NewsfeedContract.LocationTable.buildUri(rowid);
                    break;
                case COMMENT_CONTENT:
                    newuri = MessageUri.buildUri(rowid);
                    break;
                case CITY_LIST:
                    newuri = CityListUri.buildUri(rowid);
                    break;
                default:
                    throw new UnsupportedOperationException("Unknown id: " + id);
            }
            // Observers are notified on the table URI passed in, not on the new row URI, and only
            // after a successful insert.
            getContext().getContentResolver().notifyChange(uri, null);
            return newuri;
        }
        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        final int id = matchUri(uri);
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        final String table = getTableName(id);
        int count = 0;
        // All rows go in inside one transaction, which is committed even if some inserts return
        // -1; only an exception thrown mid-loop skips setTransactionSuccessful and rolls back the
        // whole batch.
        db.beginTransaction();
        try {
            for (ContentValues cv : values) {
                final long rowid = db.insert(table, null, cv);
                // Counts only rows actually stored, e.g. three values of which one violates a
                // constraint give 2.
                if (rowid != -1) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Notifies even when count is 0, unlike delete and update; an empty values array still
        // commits an empty transaction and notifies.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final int id = matchUri(uri);
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        final String table = getTableName(id);

        // A null selection becomes "1", which matches every row, so SQLite still reports how many
        // rows were removed when the whole table is cleared.
        if (selection == null)
            selection = "1";

        int count = db.delete(table, selection, selectionArgs);
        // No notification when nothing was deleted, so observers are not woken for no-op calls.
        if (count != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final int id = matchUri(uri);
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        final String table = getTableName(id);

        // As in delete, a null selection becomes "1" and updates every row of the table.
        if (selection == null)
            selection = "1";

        int count = db.update(table, values, selection, selectionArgs);
        // Notifies only when at least one row changed.
        if (count != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }
}
