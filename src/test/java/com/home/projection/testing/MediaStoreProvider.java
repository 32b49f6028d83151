/*
 * Serves MediaStore URIs from one in-memory SQLite database: onCreate makes the audio, image and
 * thumbnail tables, and query and insert pick a table from the URI path and pass the caller's
 * arguments straight to SQLite. install() registers the provider under the media authority, so
 * resolver calls made after it reach these tables. Type lookups return null, and deletes and
 * updates change nothing and report 0 rows.
 */
package com.home.projection.testing;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

/**
 * Test media store: rows put into content://media/external/{audio,images}/... land in SQLite
 * tables and are queried back with the caller's selection.
 */
public class MediaStoreProvider extends ContentProvider {
    private SQLiteDatabase db;

    public static void install() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    @Override
    public boolean onCreate() {
        // create(null) opens a database that lives only in memory, so rows last as long as this
        // provider instance.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio_media (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT, _data TEXT, duration INTEGER, _size INTEGER)");
        db.execSQL("CREATE TABLE images_media (_id INTEGER PRIMARY KEY, bucket_id TEXT, picasa_id TEXT, _data TEXT, _display_name TEXT, title TEXT, _size INTEGER, bucket_display_name TEXT, date_modified INTEGER)");
        db.execSQL("CREATE TABLE images_thumbnails (_id INTEGER PRIMARY KEY, image_id INTEGER, _data TEXT, kind INTEGER)");
        return true;
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().get(1) + "_" + uri.getPathSegments().get(2);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query(table(uri), projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Appends the new row id; SQLiteDatabase.insert returns -1 on failure, and that -1 is
        // appended as is.
        return Uri.withAppendedPath(uri, String.valueOf(db.insert(table(uri), null, values)));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
