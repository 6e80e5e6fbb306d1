package org.example.pushupbuddy;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Opens the app's SQLite database, creating the workouts table on first use.
 */
public class Database {

    SQLiteDatabase database;

    public Database(Context context) {
        database = context.openOrCreateDatabase("pushups.db", Context.MODE_PRIVATE, null);
        // created_at is in seconds since the epoch, time_elapsed in milliseconds, and data is
        // Workout.serialize's text.
        database.execSQL("CREATE TABLE IF NOT EXISTS workouts (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "created_at INTEGER, pushup_count INTEGER, set_count INTEGER, time_elapsed INTEGER, data TEXT)");
    }

    public Cursor query(String sql) {
        return database.rawQuery(sql, null);
    }

    public void exec(String sql) {
        database.execSQL(sql);
    }

    public void exec(String sql, Object[] bindArgs) {
        database.execSQL(sql, bindArgs);
    }

    public void beginTransaction() {
        database.beginTransaction();
    }

    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    public void endTransaction() {
        database.endTransaction();
    }

    public void close() {
        database.close();
    }
}
