/*
 * Keeps a string per key in one SQLite table, through a lazily created singleton helper built on
 * the application context. The public static methods are the only way in. Both are synchronized on
 * the class, so reads and writes never overlap. Every failure turns into "" or a skipped write
 * instead of an exception, so callers can treat the cache as best-effort and fall back to the
 * network.
 */
package cn.lannenia.calculate.model.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.lannenia.calculate.MainApplication;

/**
 * A key-value cache in SQLite: one text value per key, replaced on every insert. Used for data
 * shown before the network answers (home page, tabs, ads, location, message lists).
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "cache.db";
    /**
     * Raising this makes onUpgrade drop the table, so every cached entry is lost. That costs
     * nothing beyond a refetch for a cache.
     */
    private static final int DB_VERSION = 1;

    private static final String TABLE_CACHE = "cache_data";
    private static final String COLUMN_KEY = "cache_key";
    private static final String COLUMN_VALUE = "cache_value";
    private static final String COLUMN_TIME = "update_time";

    /**
     * This is created on first use by getInstance and kept for the life of the process.
     */
    private static DBHelper instance;

    private DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    private static synchronized DBHelper getInstance() {
        if (instance == null) {
            // The application context is used so the singleton holds no activity.
            instance = new DBHelper(MainApplication.getInstance());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The key is the PRIMARY KEY, so a table can hold only one row per key. The insert below
        // relies on that to replace rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CACHE + " ("
                + COLUMN_KEY + " TEXT PRIMARY KEY, "
                + COLUMN_VALUE + " TEXT, "
                + COLUMN_TIME + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Cached data is disposable, so an upgrade rebuilds the schema instead of migrating it.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CACHE);
        onCreate(db);
    }

    /**
     * The value stored under key, or "" when there is none.
     */
    public static synchronized String getCacheDataByKey(String key) {
        // A null key cannot be bound as a query argument, so it is answered like a missing entry.
        if (key == null) {
            return "";
        }
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getInstance().getReadableDatabase();
            cursor = db.query(TABLE_CACHE, new String[]{COLUMN_VALUE}, COLUMN_KEY + " = ?",
                    new String[]{key}, null, null, null);
            // At most one row can match because of the primary key, so only the first row is read.
            if (cursor.moveToFirst()) {
                String value = cursor.getString(0);
                // A row stored with a null value also reads as "". Callers therefore cannot tell a
                // missing entry from an empty one.
                return value == null ? "" : value;
            }
        } catch (Exception e) {
            // A failed open or query is logged and falls through to "", so a read never throws.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                // The cursor is closed on every path, including the early return inside the try.
                cursor.close();
            }
        }
        return "";
    }

    /**
     * Stores value under key, replacing what was there.
     */
    public static synchronized void insertCacheData(String key, String value) {
        if (key == null) {
            return;
        }
        try {
            SQLiteDatabase db = getInstance().getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(COLUMN_KEY, key);
            values.put(COLUMN_VALUE, value);
            // This records when the entry was written, in epoch milliseconds.
            values.put(COLUMN_TIME, System.currentTimeMillis());
            // CONFLICT_REPLACE deletes the old row with the same key and inserts this one, so a
            // repeated key overwrites instead of failing.
            db.insertWithOnConflict(TABLE_CACHE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
