/*
 * Builds a media-store address for a song's art without querying anything.
 */
package com.home.projection.util.media2;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

public class AlbumArtHelper {
    /**
     * The media store's album-art address of one song.
     */
    public static Uri getAlbumArtUriBySongId(Context context, long songId) {
        // Appends the song id and then an albumart segment; for example, id 42 gives
        // .../audio/media/42/albumart.
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId)
                .buildUpon().appendPath("albumart").build();
    }
}
