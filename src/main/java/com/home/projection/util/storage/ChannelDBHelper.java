/*
 * Keeps favourite channels in one SQLite table, each ChannelEntity turned into a blob by Java
 * object serialisation and keyed by its unique channel name. save deletes any row with that name
 * before inserting, so the newest save has the highest autoincrement id, and queryAll reads the
 * blobs by id descending to rebuild the list. Rows that fail to deserialise are left out instead
 * of failing the whole query.
 */
package com.home.projection.util.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.home.projection.entity.ChannelEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Favourite channels: one row per channel name, the entity kept whole, newest first.
 */
public class ChannelDBHelper extends SQLiteOpenHelper {
    private static final String TABLE = "favorite";
    private static final String COLUMN_NAME = "channel_name";
    private static final String COLUMN_DATA = "data";

    public ChannelDBHelper(Context context) {
        super(context, "channel.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // UNIQUE on the name makes a plain insert of an existing name fail, which is why save
        // deletes first.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_NAME + " TEXT UNIQUE, " + COLUMN_DATA + " BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Saving a name already stored replaces it and moves it to the front.
     */
    public void save(ChannelEntity channel) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME, channel.getChannelName());
        // Serialised before touching the table, so if toBytes throws, the stored favourites stay
        // as they were.
        values.put(COLUMN_DATA, toBytes(channel));
        SQLiteDatabase db = getWritableDatabase();
        // The fresh insert gets a larger _id: saving A, B, then A again lists A before B.
        db.delete(TABLE, COLUMN_NAME + " = ?", new String[]{channel.getChannelName()});
        db.insert(TABLE, null, values);
    }

    public void delete(String channelName) {
        getWritableDatabase().delete(TABLE, COLUMN_NAME + " = ?", new String[]{channelName});
    }

    public List<ChannelEntity> queryAll() {
        List<ChannelEntity> channels = new ArrayList<>();
        // Only the blob column is selected, so it is index 0 in the cursor.
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{COLUMN_DATA}, null, null, null, null, "_id DESC");
        try {
            while (cursor.moveToNext()) {
                ChannelEntity channel = fromBytes(cursor.getBlob(0));
                if (channel != null) channels.add(channel);
            }
        } finally {
            cursor.close();
        }
        return channels;
    }

    private static byte[] toBytes(ChannelEntity channel) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(channel);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        return bytes.toByteArray();
    }

    private static ChannelEntity fromBytes(byte[] data) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
            return (ChannelEntity) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            // null makes queryAll skip this row.
            return null;
        }
    }
}
