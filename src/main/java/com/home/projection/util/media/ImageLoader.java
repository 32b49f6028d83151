/*
 * Scans the device's external image media store on a background thread and groups image files into
 * albums keyed by bucket id. Call init and setCallback, then execute with one Boolean;
 * doInBackground runs scanBuckets, and onPostExecute passes the album list to the callback on the
 * main thread. A scan first reads mini thumbnail paths into a map, then reads every image row,
 * skips files smaller than minSize, and adds the rest to their album. Results stay in the buckets
 * map, and the scanned flag lets a later call without a forced refresh reuse them.
 */
package com.home.projection.util.media;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.Thumbnails;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ImageLoader extends AsyncTask<Object, Object, Object> {

    /**
     * Called on the main thread with the albums from one run.
     */
    public interface ImageLoadCallback {
        void onImagesLoaded(List<ImageBucket> buckets);
    }

    final String tag = getClass().getSimpleName();

    //缩略图列表
    HashMap<String, String> thumbnails = new HashMap<String, String>();

    List<HashMap<String, String>> thumbnailList = new ArrayList<HashMap<String, String>>();

    //专辑
    HashMap<String, ImageBucket> buckets = new HashMap<String, ImageBucket>();

    Context context;
    ContentResolver contentResolver;

    /**
     * 100 * 1024 = 102,400 bytes; an 80 KB file (81,920 bytes) falls below it and is skipped.
     */
    private long minSize = 100 * 1024;

    boolean scanned = false;

    private ImageLoadCallback callback;

    public static ImageLoader newInstance() {
        return new ImageLoader();
    }

    private List<ImageBucket> scanBuckets(boolean forceRefresh) {
        // Scans when forceRefresh is true or no scan has finished yet; otherwise the albums from
        // the earlier scan are returned.
        if (forceRefresh || (!forceRefresh && !scanned))
            scanImages();

        // The list follows HashMap iteration order, not album name or date.
        List<ImageBucket> list = new ArrayList<ImageBucket>();
        Iterator<Map.Entry<String, ImageBucket>> itr = buckets.entrySet().iterator();

        while (itr.hasNext()) {
            Map.Entry<String, ImageBucket> entry = itr.next();
            list.add(entry.getValue());
        }

        return list;
    }

    private void loadThumbnails(Cursor cursor) {
        // An empty cursor fails moveToFirst and adds nothing.
        if (cursor.moveToFirst()) {
            int image_id;
            String image_path;
            int image_idColumn = cursor.getColumnIndex(Thumbnails.IMAGE_ID);
            int dataColumn = cursor.getColumnIndex(Thumbnails.DATA);
            do {
                image_id = cursor.getInt(image_idColumn);
                image_path = cursor.getString(dataColumn);

                // The int id becomes a string key, the same form the image id has in scanImages.
                thumbnails.put("" + image_id, image_path);

            } while (cursor.moveToNext());
        }
    }

    private void queryThumbnails() {
        String[] projection = {
                Thumbnails._ID,
                Thumbnails.IMAGE_ID,
                Thumbnails.DATA,
        };
        Cursor cursor = Images.Thumbnails.queryMiniThumbnails(
                contentResolver, Images.Thumbnails.EXTERNAL_CONTENT_URI,
                Images.Thumbnails.MINI_KIND, projection);

        loadThumbnails(cursor);

        cursor.close();
    }

    private void scanImages() {
        queryThumbnails();

        String[] projection = {
                Images.ImageColumns._ID, Images.ImageColumns.BUCKET_ID,
                Images.ImageColumns.PICASA_ID, Images.ImageColumns.DATA,
                Images.ImageColumns.DISPLAY_NAME, Images.ImageColumns.TITLE,
                Images.ImageColumns.SIZE, Images.ImageColumns.BUCKET_DISPLAY_NAME
        };

        // Newest modified images come first, so each album lists its items newest first.
        Cursor cursor = contentResolver.query(
                Images.Media.EXTERNAL_CONTENT_URI, projection, null,
                null, Images.Media.DATE_MODIFIED + " desc");

        String image_id;
        String original_path;
        String bucketName;
        String bucketIdS;

        // Closed on every path, also when a row throws.
        try {
            if (cursor.moveToFirst()) {
                // Throws IllegalArgumentException if the store lacks a column; the finally block
                // still closes the cursor.
                int image_idColumn = cursor.getColumnIndexOrThrow(Images.Media._ID);
                int pathColumn = cursor.getColumnIndexOrThrow(Images.Media.DATA);
                int bucketNameColumn = cursor.getColumnIndexOrThrow(Images.Media.BUCKET_DISPLAY_NAME);
                int bucketIdColumn = cursor.getColumnIndexOrThrow(Images.Media.BUCKET_ID);
                do {
                    image_id = cursor.getString(image_idColumn);
                    original_path = cursor.getString(pathColumn);
                    bucketName = cursor.getString(bucketNameColumn);
                    bucketIdS = cursor.getString(bucketIdColumn);
                    ImageBucket b = buckets.get(bucketIdS);

                    File file = new File(original_path);
                    // File.length() is 0 for a path that no longer exists, so missing files are
                    // skipped as well.
                    if (file.length() < getMinSize())
                        continue;

                    // The first qualifying row of a bucket creates its album and fixes its name.
                    if (b == null) {
                        b = new ImageBucket();
                        buckets.put(bucketIdS, b);

                        b.items = new ArrayList<ImageItem>();
                        b.name = bucketName;
                    }

                    b.count++;

                    ImageItem item = new ImageItem();
                    item.setId(image_id);
                    item.setPath(original_path);

                    b.items.add(item);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        // Reached only when the scan ends without an exception, so a failed scan runs again on the
        // next call.
        scanned = true;
    }

    public void setMinSize(long minSize) {
        this.minSize = minSize;
    }

    public void init(Context context) {
        // Only the first context is kept; later calls leave context and resolver as they are.
        if (this.context == null) {
            this.context = context;
            contentResolver = context.getContentResolver();
        }
    }

    public void setCallback(ImageLoadCallback callback) {
        this.callback = callback;
    }

    public long getMinSize() {
        return minSize;
    }

    @Override
    protected Object doInBackground(Object... args) {
        // args[0] must be a Boolean: execute(true) forces a rescan, execute(false) may reuse the
        // last result.
        return scanBuckets((Boolean) args[0]);
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // Casts back the list that scanBuckets returned.
        callback.onImagesLoaded((List<ImageBucket>) result);
    }
}
