/*
 * Opens the app's SQLite database through DatabaseHelper and checks it is open, writable, at
 * schema version 1 and stored in a file whose path ends with the given name; the test closes it
 * itself.
 */
package com.lanvidor.chatplay.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.lanvidor.chatplay.AppTestCase;

import org.junit.Test;

public class DatabaseHelperTest extends AppTestCase {

    @Test
    public void opensWritableDatabase() {
        SQLiteDatabase database = new DatabaseHelper(app).getDatabase();
        assertTrue(database.isOpen());
        assertFalse(database.isReadOnly());
        assertEquals(1, database.getVersion());
        assertTrue(database.getPath().endsWith("Aitch"));
        database.close();
    }
}
