/*
 * Queries the media store for songs that pass both thresholds, sorted by title, and turns each row
 * into a MusicInfoEntity. Both thresholds start at 0, which admits every song, until the setters
 * raise them.
 */
package com.home.projection.util.media2;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import com.home.projection.entity.MusicInfoEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Songs in the media store at or above a minimum duration (ms) and size (bytes).
 */
public class MusicScanner {
    private long minDuration;
    private long minSize;

    public void setMinDuration(long minDuration) {
        this.minDuration = minDuration;
    }

    public void setMinSize(long minSize) {
        this.minSize = minSize;
    }

    public List<MusicInfoEntity> queryMusic(ContentResolver resolver) {
        List<MusicInfoEntity> songs = new ArrayList<>();
        String[] projection = {
                MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA
        };
        // The thresholds go in as bound arguments; for example, setMinDuration(60000) keeps only
        // songs of one minute or longer.
        Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Audio.Media.DURATION + " >= ? AND " + MediaStore.Audio.Media.SIZE + " >= ?",
                new String[]{String.valueOf(minDuration), String.valueOf(minSize)},
                MediaStore.Audio.Media.TITLE);
        // A null cursor gives an empty list rather than null.
        if (cursor == null) return songs;
        try {
            while (cursor.moveToNext()) {
                // Column indices 0 to 3 follow the projection order: id, title, artist and path.
                songs.add(new MusicInfoEntity(cursor.getLong(0), cursor.getString(1),
                        cursor.getString(2), cursor.getString(3)));
            }
        } finally {
            // Closed in finally so the cursor is released even if reading a row throws.
            cursor.close();
        }
        return songs;
    }
}
