/*
 * Serves the images table of an in-memory SQLite database to resolver queries on the media
 * authority once install registers it. Robolectric.setupContentProvider runs onCreate, so the
 * table exists before tests call addPicture. addPicture writes files and rows, which the code
 * under test then reads through its ContentResolver. Tests call shutdown in tearDown to close the
 * database.
 */
package cn.lannenia.calculate.main.center;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The device's media store for a test (authority "media"): an images table answered through
 * SQLiteQueryBuilder, as the platform's MediaProvider does, selection wrapped in parentheses; for an app
 * that targets SDK 29 or more it checks the selection's grammar and refuses keywords such as GROUP, as the
 * platform's provider does from then on. {@link #addPicture} writes a real JPEG under external storage and lists it.
 */
public class MediaStoreStandIn extends ContentProvider {

    /**
     * The only columns a strict query may name. Each maps to itself, so a projection naming any
     * other column is refused rather than passed through.
     */
    private static final String[] COLUMNS = {"_id", "_data", "_display_name", "latitude", "longitude",
            "orientation", "bucket_display_name", "date_added"};

    private SQLiteDatabase db;

    static MediaStoreStandIn install() {
        return Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        // create(null) opens an in-memory database, so each installed provider starts empty and
        // its rows vanish on close.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT,"
                + " latitude REAL, longitude REAL, orientation INTEGER, bucket_display_name TEXT, date_added INTEGER)");
        return true;
    }

    /** A width x height JPEG at path, listed in the folder with its orientation; returns path. */
    String addPicture(String path, String folder, int orientation, long dateAdded, int width, int height)
            throws Exception {
        File file = new File(path);
        // Creates any missing folders under external storage. ImageIO then writes a black JPEG of
        // the given size, for example 40 by 30, so decoders report exactly those dimensions.
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        ContentValues values = new ContentValues();
        values.put("_data", path);
        values.put("_display_name", file.getName());
        values.put("orientation", orientation);
        values.put("bucket_display_name", folder);
        values.put("date_added", dateAdded);
        // latitude and longitude stay null. The returned path is what tests compare against the
        // picker's result.
        db.insert("images", null, values);
        return path;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("images");
        // Whether the strict checks apply depends on the targetSdkVersion of the app the tests run
        // as. Below Q the builder accepts any column and runs the selection as given.
        if (getContext().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q) {
            Map<String, String> columns = new HashMap<>();
            for (String column : COLUMNS) {
                columns.put(column, column);
            }
            builder.setProjectionMap(columns);
            builder.setStrictGrammar(true);
        }
        // groupBy and having are always null; only the caller's projection, selection, arguments
        // and sortOrder shape the result.
        return builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public void shutdown() {
        db.close();
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Appends the new row id to the given uri, so an insert that gets id 3 returns that uri
        // ending in /3.
        return ContentUris.withAppendedId(uri, db.insert("images", null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The uri is ignored; deletes and updates always act on the images table.
        return db.delete("images", selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("images", values, selection, selectionArgs);
    }
}
