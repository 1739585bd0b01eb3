/*
 * Exposes a second SQLite database as a content provider under the com.opera.mini.android.recsys
 * authority. It has two paths, recommendation and category, stored in the tables article and
 * category. Each operation matches the URI inline and proceeds only for those two codes; unknown
 * URIs throw UnsupportedOperationException, except in bulkInsert, which hands them to the base
 * ContentProvider. The helper created in onCreate supplies the database, and cursors from query
 * register for the request URI that the write methods notify after changing rows.
 */
package com.opera.android.news.recsys.internal.cache;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import unnamed.RecsysCategoryUri;
import unnamed.RecsysDbHelper;
import unnamed.RecsysRecommendationUri;

public class RecsysContentProvider extends ContentProvider {

    /**
     * Base URI; its authority must equal the one registered with uriMatcher, or paths appended to
     * it will not match.
     */
    public static final Uri contentUri =
            Uri.parse("content://com.opera.mini.android.recsys/");

    /**
     * Package-private, so other classes in this package can call match on it too; unregistered
     * URIs yield UriMatcher.NO_MATCH.
     */
    static final UriMatcher uriMatcher;

    /**
     * Match codes that only need to be distinct; they drive every switch below.
     */
    private static final int CATEGORIES = 200;
    private static final int RECOMMENDATIONS = 100;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.opera.mini.android.recsys", "recommendation", RECOMMENDATIONS);
        uriMatcher.addURI("com.opera.mini.android.recsys", "category", CATEGORIES);
    }

    private RecsysDbHelper dbHelper;

    @Override
    public boolean onCreate() {
        dbHelper = new RecsysDbHelper(getContext());
        return true;
    }

    /**
     * The path and table names differ for recommendations: recommendation maps to the article
     * table.
     */
    private static String getTableName(int id) {
        switch (id) {
            case RECOMMENDATIONS:
                return "article";
            case CATEGORIES:
                return "category";
            default:
                throw new UnsupportedOperationException("Unknown id: " + id);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection,
                        String selection, String[] selectionArgs, String sortOrder) {
        // The URI is checked before the database is opened, so an unknown URI throws without
        // touching storage.
        final int match = uriMatcher.match(uri);
        switch (match) {
            case RECOMMENDATIONS:
            case CATEGORIES:
            {
                final SQLiteDatabase db = dbHelper.getReadableDatabase();
                final String table = getTableName(match);
                final Cursor cursor = db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
                // Registers the cursor on the request URI so notifyChange calls from the write
                // methods reach it.
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                return cursor;
            }
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case RECOMMENDATIONS:
                return "vnd.android.cursor.dir/com.opera.mini.android.recsys/recommendation";
            case CATEGORIES:
                return "vnd.android.cursor.dir/com.opera.mini.android.recsys/category";
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Unlike query, the writable database is opened before the URI is checked, so an unknown
        // URI opens it and then throws.
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        final int match = uriMatcher.match(uri);
        switch (match) {
            case RECOMMENDATIONS:
            case CATEGORIES:
            {
                final String table = getTableName(match);
                final long id = db.insert(table, null, values);
                // SQLiteDatabase.insert returns -1 on failure, which leads to the SQLException
                // below instead of a row URI.
                if (id > 0) {
                    Uri newuri;
                    // Builds the per-row URI from the new id, e.g. a recommendation stored as row
                    // 12 yields RecsysRecommendationUri.buildUri(12).
                    switch (match) {
                        case RECOMMENDATIONS:
                            newuri = RecsysRecommendationUri.buildUri(id);
                            break;
                        case CATEGORIES:
                            newuri = RecsysCategoryUri.buildUri(id);
                            break;
                        default:
                            throw new UnsupportedOperationException("Unknown id: " + match);
                    }
                    // Notifies on the table URI passed in, only after a successful insert.
                    getContext().getContentResolver().notifyChange(uri, null);
                    return newuri;
                }
                throw new SQLException("Failed to insert row into " + uri);
            }
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        final int match = uriMatcher.match(uri);

        switch (match) {
            case RECOMMENDATIONS:
            case CATEGORIES:
            {
                int count = 0;
                // One transaction for the batch; rows whose insert returns -1 are skipped, and the
                // rest are still committed unless an exception escapes the loop.
                db.beginTransaction();
                try {
                    for (ContentValues cv : values) {
                        // Looked up on every row, but for a given match code it always returns the
                        // same table.
                        final String table = getTableName(match);
                        final long rowid = db.insert(table, null, cv);
                        if (rowid != -1) {
                            count++;
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                // Notifies even when no row was stored.
                getContext().getContentResolver().notifyChange(uri, null);
                return count;
            }
            default:
                // The base ContentProvider calls insert for each value, so an unmatched URI throws
                // from insert on the first value, while an empty array returns 0 without throwing.
                return super.bulkInsert(uri, values);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        final int match = uriMatcher.match(uri);
        // A null selection becomes "1", matching every row so that the deleted-row count is still
        // reported when clearing a whole table.
        if (selection == null)
            selection = "1";

        switch (match) {
            case RECOMMENDATIONS:
            case CATEGORIES:
            {
                final String table = getTableName(match);
                final int count = db.delete(table, selection, selectionArgs);
                // Notifies only when rows were removed.
                if (count != 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return count;
            }
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        final int match = uriMatcher.match(uri);
        // As in delete, a null selection becomes "1" and updates every row of the table.
        if (selection == null)
            selection = "1";

        switch (match) {
            case RECOMMENDATIONS:
            case CATEGORIES:
            {
                final String table = getTableName(match);
                final int count = db.update(table, values, selection, selectionArgs);
                // Notifies only when at least one row changed.
                if (count != 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return count;
            }
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }
}
