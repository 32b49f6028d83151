/*
 * Stores string values as UTF-8 files, one per key, in a named folder under the app's cache
 * directory. The singleton keeps a single open folder, so open must run before put, get and clear,
 * and a later open switches that folder for every caller. Before any open, writes are dropped and
 * reads return null.
 */
package com.home.projection.util.cache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Named disk caches under the app's cache folder: one folder per name, one file per key.
 */
public class CacheManager {
    private static CacheManager instance;
    private File dir;

    private CacheManager() {
    }

    public static synchronized CacheManager getInstance() {
        if (instance == null) instance = new CacheManager();
        return instance;
    }

    private static File cacheDir(Context context, String name) {
        return new File(context.getCacheDir(), name);
    }

    /**
     * Makes the named cache the one put, get and clear work on.
     */
    public void open(Context context, String name) {
        dir = cacheDir(context, name);
        // mkdirs creates the folder if it is missing; its result is not checked.
        dir.mkdirs();
    }

    public void put(String key, String value) {
        if (dir == null || value == null) return;
        // The key is used as the file name, and writing truncates any earlier value, so the last
        // put wins.
        try (OutputStream out = new FileOutputStream(new File(dir, key))) {
            out.write(value.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null when nothing is stored under the key.
     */
    public String get(String key) {
        if (dir == null) return null;
        File file = new File(dir, key);
        if (!file.isFile()) return null;
        // Sized from the file length; the loop stops early at end of stream, and the string uses
        // only the bytes actually read.
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) break;
                read += n;
            }
            return new String(data, 0, read, "UTF-8");
        } catch (IOException e) {
            // A read failure looks the same to callers as a missing key.
            return null;
        }
    }

    /**
     * Empties the open cache.
     */
    public void clear() {
        if (dir == null) return;
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            file.delete();
        }
    }

    /**
     * Works on any name without open, and counts the folder's entries; a missing folder gives
     * false.
     */
    public boolean hasCache(Context context, String name) {
        File[] files = cacheDir(context, name).listFiles();
        return files != null && files.length > 0;
    }
}
