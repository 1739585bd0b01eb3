/*
 * Gives native code SQLite access through the Android database API: raw queries with typed
 * arguments, statement compilation, and column values read as byte arrays. On ICE_CREAM_SANDWICH
 * and later, typed arguments go to BindingCursorFactory; on older versions they are turned into
 * strings.
 */
package com.opera.android.utilities;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;

import unnamed.BindingCursorFactory;
import unnamed.NativeEntryPoint;
import unnamed.NativeAccess;

@NativeAccess
public class SQLiteHelper {
    SQLiteHelper() {
    }

    @NativeEntryPoint
    private static Cursor rawQuery(SQLiteDatabase database, String query, byte[] bindingTypes, Object[] args) {
        Cursor cursor;
        if (bindingTypes == null || bindingTypes.length == 0) {
            cursor = database.rawQuery(query, null);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            cursor = database.rawQueryWithFactory(new BindingCursorFactory(bindingTypes, args), query, null, null);
        } else {
            // rawQuery takes string arguments, so each one is converted by its type code: 3 as
            // Long, 2 as Double, 5 as String, and 1 as bytes decoded with the default charset. Any
            // other code leaves null in that slot.
            String[] stringArgs = new String[args.length];
            for (int i = 0; i < bindingTypes.length; i++) {
                switch (bindingTypes[i]) {
                    case 3:
                        stringArgs[i] = ((Long) args[i]).toString();
                        break;
                    case 2:
                        stringArgs[i] = ((Double) args[i]).toString();
                        break;
                    case 5:
                        stringArgs[i] = (String) args[i];
                        break;
                    case 1:
                        stringArgs[i] = new String((byte[]) args[i]);
                        break;
                }
            }
            cursor = database.rawQuery(query, stringArgs);
        }

        return cursor;
    }

    @NativeEntryPoint
    private static SQLiteStatement compileStatement(SQLiteDatabase database, String query) {
        // Before ICE_CREAM_SANDWICH, a query under six characters gets six spaces and a semicolon
        // appended, so "BEGIN" becomes "BEGIN      ;".
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH && query.length() < 6) {
            // old platforms: pad very short statements
            query += "      ;";
        }
        return database.compileStatement(query);
    }

    @NativeEntryPoint
    private static byte[] getString(Cursor cursor, int column) {
        // SQL NULL maps to a null array; other values are encoded with the platform default
        // charset.
        return cursor.isNull(column) ? null : cursor.getString(column).getBytes();
    }

    @NativeEntryPoint
    private static byte[] getBlob(Cursor cursor, int column) {
        if (cursor.isNull(column)) {
            return null;
        }
        // Non-blob values are read as text and encoded, so a number comes back as the bytes of its
        // string form.
        return cursor.getType(column) == Cursor.FIELD_TYPE_BLOB ?
                cursor.getBlob(column) :
                cursor.getString(column).getBytes();
    }
}
