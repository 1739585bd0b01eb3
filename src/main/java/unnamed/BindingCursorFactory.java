/*
 * Binds a query's arguments when SQLite asks for its cursor, then wraps the bound query in a plain
 * SQLiteCursor.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

/**
 * Binds a query's arguments by their type codes, as the native side passes them: 1 is a byte[]
 * blob, 2 a Double, 3 a Long, 4 NULL and 5 a String.
 */
public class BindingCursorFactory implements SQLiteDatabase.CursorFactory {
    /**
     * Parallel to args: types[i] is the code of args[i], and args needs at least as many entries.
     */
    private final byte[] types;
    private final Object[] args;

    public BindingCursorFactory(byte[] types, Object[] args) {
        this.types = types;
        this.args = args;
    }

    @Override
    public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver masterQuery, String editTable,
            SQLiteQuery query) {
        // SQLite counts parameters from 1; types {5, 3} binds args[0] as a String at ?1 and
        // args[1] as a Long at ?2.
        for (int i = 0; i < types.length; i++) {
            switch (types[i]) {
                case 1:
                    query.bindBlob(i + 1, (byte[]) args[i]);
                    break;
                case 2:
                    query.bindDouble(i + 1, (Double) args[i]);
                    break;
                case 3:
                    query.bindLong(i + 1, (Long) args[i]);
                    break;
                case 5:
                    query.bindString(i + 1, (String) args[i]);
                    break;
                // Code 4 and any unknown code bind NULL without reading args[i].
                default:
                    query.bindNull(i + 1);
                    break;
            }
        }
        return new SQLiteCursor(masterQuery, editTable, query);
    }
}
