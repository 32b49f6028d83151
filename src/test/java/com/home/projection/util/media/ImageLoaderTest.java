/*
 * Checks that ImageLoader groups media-store photos into buckets and drops photos under a minimum
 * size. photo() writes a real file of the given length and a matching images row through
 * MediaStoreProvider. The loader runs in the background and hands its buckets to a callback, which
 * the test waits for by running the main looper.
 */
package com.home.projection.util.media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.provider.MediaStore;

import com.home.projection.testing.Loopers;
import com.home.projection.testing.MediaStoreProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Set only from the callback; stays null until the loader delivers its result.
     */
    private List<ImageBucket> result;

    private void photo(ContentResolver resolver, String bucketId, String bucket, String name, int bytes) throws Exception {
        File file = folder.newFile(name);
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            // setLength makes a file of exactly bytes bytes, so the stored SIZE and the file's
            // length agree whichever one the loader checks.
            raf.setLength(bytes);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.BUCKET_ID, bucketId);
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, bucket);
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.SIZE, bytes);
        resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Test
    public void groupsPhotosByBucketSkippingSmallFiles() throws Exception {
        MediaStoreProvider.install();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        photo(resolver, "1", "Camera", "a.jpg", 4000);
        photo(resolver, "1", "Camera", "b.jpg", 5000);
        photo(resolver, "2", "Icons", "c.png", 100);

        ImageLoader loader = ImageLoader.newInstance();
        loader.init(RuntimeEnvironment.getApplication());
        // With a 1000-byte floor the 4000- and 5000-byte Camera photos stay and the 100-byte icon
        // is dropped, leaving the Icons bucket empty and absent from the result.
        loader.setMinSize(1000);
        loader.setCallback(new ImageLoader.ImageLoadCallback() {
            @Override
            public void onImagesLoaded(List<ImageBucket> buckets) {
                result = buckets;
            }
        });
        loader.execute(true);
        // idleUntil returns after 5 s even if no result came, and result.size() would then fail
        // with a NullPointerException.
        Loopers.idleUntil(new Loopers.Condition() {
            @Override
            public boolean met() {
                return result != null;
            }
        });

        assertEquals(1, result.size());
        assertEquals("Camera", result.get(0).getName());
        assertEquals(2, result.get(0).getCount());
        assertEquals(2, result.get(0).getItems().size());
    }
}
