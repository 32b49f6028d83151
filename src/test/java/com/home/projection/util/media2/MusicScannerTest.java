/*
 * Checks that MusicScanner.queryMusic keeps only songs at or above both a minimum duration and a
 * minimum size, and that it maps each row's title and path into MusicInfoEntity. Songs go in
 * through MediaStoreProvider as audio rows, and titles() flattens the result for an
 * order-sensitive comparison.
 */
package com.home.projection.util.media2;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.provider.MediaStore;

import com.home.projection.entity.MusicInfoEntity;
import com.home.projection.testing.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MusicScannerTest {

    private static void song(ContentResolver resolver, String title, long duration, long size) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.ARTIST, "artist");
        // The path is built from the title, so each song's URL can be checked against its own
        // name.
        values.put(MediaStore.Audio.Media.DATA, "/sdcard/Music/" + title + ".mp3");
        values.put(MediaStore.Audio.Media.DURATION, duration);
        values.put(MediaStore.Audio.Media.SIZE, size);
        resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    private static List<String> titles(List<MusicInfoEntity> songs) {
        List<String> titles = new ArrayList<>();
        for (MusicInfoEntity song : songs) titles.add(song.getTitle());
        return titles;
    }

    @Test
    public void keepsSongsAtOrAboveDurationAndSize() {
        MediaStoreProvider.install();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        song(resolver, "a_long", 240000, 5000000);
        // b_edge sits exactly on both limits set below, so keeping it shows the bounds are
        // inclusive; c_short fails only the 60000 ms duration, and d_small fails only the
        // 1048576-byte size.
        song(resolver, "b_edge", 60000, 1048576);
        song(resolver, "c_short", 30000, 5000000);
        song(resolver, "d_small", 240000, 20000);

        MusicScanner scanner = new MusicScanner();
        scanner.setMinDuration(60000);
        scanner.setMinSize(1048576);
        List<MusicInfoEntity> songs = scanner.queryMusic(resolver);
        assertEquals("[a_long, b_edge]", titles(songs).toString());
        assertEquals("/sdcard/Music/a_long.mp3", songs.get(0).getUrl());

        // Lowering the limits to 100 ms and 0 bytes lets all four rows through, in insertion
        // order, from the same resolver.
        scanner.setMinDuration(100);
        scanner.setMinSize(0);
        assertEquals("[a_long, b_edge, c_short, d_small]", titles(scanner.queryMusic(resolver)).toString());
    }
}
