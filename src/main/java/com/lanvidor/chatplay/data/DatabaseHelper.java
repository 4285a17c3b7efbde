/*
 * Opens the app's SQLite database at version 1 and keeps one writable handle for callers. onCreate
 * and onUpgrade only log, so no tables are created or migrated here.
 */
package com.lanvidor.chatplay.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {

    public static String DATABASE_NAME = "Aitch";
    private static final int DATABASE_VERSION = 1;
    private static final String TAG = "DatabaseHelper"; // Setting up Logging constant

    private SQLiteDatabase _database;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Opening the database here runs onCreate on first use, and onUpgrade whenever
        // DATABASE_VERSION rises, inside the constructor.
        _database = this.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.v(TAG, "DatabaseHelper.onCreate");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.v(TAG, String.format("DatabaseHelper.onUpgrade from version %d to version %d", oldVersion, newVersion));
    }

    public SQLiteDatabase getDatabase() {
        return _database;
    }
}
