/*
 * Opens the SQLite file newsfeed.db at schema version 1 and creates each table in TABLES the first
 * time the database is opened. Four of the table names come from NewsfeedContract so that they
 * match the provider's contract, and the others are written inline.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The news feed cache behind NewsfeedContentProvider: one table a path, each row keyed by _id. */
public class NewsfeedDbHelper extends SQLiteOpenHelper {

    /**
     * Each entry is a table name followed by its column list, so onCreate only has to put "CREATE
     * TABLE " in front. Every table has an autoincrementing _id key.
     */
    private static final String[] TABLES = {
        "articles(_id INTEGER PRIMARY KEY AUTOINCREMENT, article_id TEXT, category_id TEXT, title TEXT, url TEXT, timestamp INTEGER)",
        "categories(_id INTEGER PRIMARY KEY AUTOINCREMENT, category_id TEXT, name TEXT)",
        "images(_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, data BLOB)",
        NewsfeedContract.SourceTable.TABLE_NAME + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, source_id TEXT, name TEXT)",
        NewsfeedContract.TopicTable.TABLE_NAME + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, topic_id TEXT, name TEXT)",
        "feedback_reasons(_id INTEGER PRIMARY KEY AUTOINCREMENT, reason_id TEXT, text TEXT)",
        NewsfeedContract.ChannelTable.TABLE_NAME + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, channel_id TEXT, name TEXT)",
        NewsfeedContract.LocationTable.TABLE_NAME + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, location_id TEXT, name TEXT)",
        "messages(_id INTEGER PRIMARY KEY AUTOINCREMENT, article_id TEXT, text TEXT, timestamp INTEGER)",
        "citylist(_id INTEGER PRIMARY KEY AUTOINCREMENT, city_id TEXT, name TEXT)",
    };

    public NewsfeedDbHelper(Context context) {
        super(context, "newsfeed.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : TABLES) {
            db.execSQL("CREATE TABLE " + table);
        }
    }

    /**
     * SQLiteOpenHelper calls this only when the version passed to super is higher than the stored
     * one, which cannot happen while that version stays 1.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only schema.
    }
}
