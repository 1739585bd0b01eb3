/*
 * Reaches SQLiteHelper's static methods by reflection and runs them against an in-memory database
 * holding one row with blob, real, integer, text and null columns.
 */
package com.opera.android.utilities;

import static org.junit.Assert.*;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Calls SQLiteHelper's entry points as the native side does. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SQLiteHelperTest {
    /**
     * Matches by name only and invokes with a null receiver, so it relies on each name being
     * declared once and on the method being static.
     */
    private static Object call(String name, Object... args) throws Exception {
        for (Method m : SQLiteHelper.class.getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                return m.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    @Test
    public void queriesWithBoundArgumentsAndReadsBack() throws Exception {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE t (b BLOB, d REAL, l INTEGER, s TEXT, n TEXT)");
        // The bytes include a zero and the text has non-ASCII letters, so neither may be cut or
        // re-encoded on the way back.
        db.execSQL("INSERT INTO t VALUES (?, ?, ?, ?, NULL)",
                new Object[] {new byte[] {1, 0, 2}, 1.5, 42L, "päivä"});
        // Four bound values of four types, passed alongside a byte array of four entries; the
        // second query passes one of each.
        Cursor cursor = (Cursor) call("rawQuery", db,
                "SELECT s, b, l, n FROM t WHERE b = ? AND d = ? AND l = ? AND s = ?",
                new byte[] {1, 2, 3, 5}, new Object[] {new byte[] {1, 0, 2}, 1.5, 42L, "päivä"});
        assertTrue(cursor.moveToFirst());
        assertArrayEquals("päivä".getBytes(), (byte[]) call("getString", cursor, 0));
        assertArrayEquals(new byte[] {1, 0, 2}, (byte[]) call("getBlob", cursor, 1));
        // getBlob on an integer column returns the number's text, 42, as ASCII bytes.
        assertArrayEquals("42".getBytes(StandardCharsets.US_ASCII), (byte[]) call("getBlob", cursor, 2));
        // An SQL NULL comes back as null from both readers.
        assertNull(call("getString", cursor, 3));
        assertNull(call("getBlob", cursor, 3));
        cursor.close();

        // No row has l equal to 41, so the count is 0.
        cursor = (Cursor) call("rawQuery", db, "SELECT count(*) FROM t WHERE l = ?",
                new byte[] {3}, new Object[] {41L});
        assertTrue(cursor.moveToFirst());
        assertEquals(0, cursor.getInt(0));
        cursor.close();
        db.close();
    }
}
