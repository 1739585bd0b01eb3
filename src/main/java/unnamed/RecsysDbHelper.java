/*
 * Opens recsys.db through SQLiteOpenHelper, which calls onCreate the first time the file is
 * missing to build two tables, article and category, each keyed by an autoincrementing _id.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The recommendation cache behind RecsysContentProvider: recommended articles and their categories. */
public class RecsysDbHelper extends SQLiteOpenHelper {

    public RecsysDbHelper(Context context) {
        // Version 1 with the default cursor factory; raising the number would call onUpgrade,
        // which leaves the old tables as they are.
        super(context, "recsys.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE article(_id INTEGER PRIMARY KEY AUTOINCREMENT, article_id TEXT, category_id TEXT, title TEXT, url TEXT, timestamp INTEGER)");
        // article.category_id is a plain text column with no foreign key to this table.
        db.execSQL("CREATE TABLE category(_id INTEGER PRIMARY KEY AUTOINCREMENT, category_id TEXT, name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only schema.
    }
}
