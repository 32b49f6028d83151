/*
 * Loads the movie catalogue from the app's assets on a background thread and keeps it as two
 * views: the category titles in file order, and a map from each title to its movies. Results are
 * swapped in as new objects rather than edited in place. The volatile fields let the main thread
 * read them once the status callback has fired.
 */
package com.home.projection.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.home.projection.callback.StatusCallback;
import com.home.projection.entity.MoveCategoryEntity;
import com.home.projection.entity.MoveEntity;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The movie catalogue (assets/moves.json): ordered category titles, each with its movies.
 */
public class MoveManager {
    private static final String CATALOGUE = "moves.json";
    private static MoveManager instance;
    /**
     * Written after movesByCategory in load, so by volatile ordering a reader that sees non-null
     * titles also sees the matching map.
     */
    private volatile List<String> categoryTitles;
    /**
     * Starts as an empty map, so unlike the titles it is never null.
     */
    private volatile Map<String, List<MoveEntity>> movesByCategory = new LinkedHashMap<>();

    private MoveManager() {
    }

    public static synchronized MoveManager getInstance() {
        if (instance == null) instance = new MoveManager();
        return instance;
    }

    /**
     * Reads the catalogue off the main thread, then reports on the main thread: 1 loaded, 0 not.
     */
    public void loadMoves(Context context, final StatusCallback callback) {
        // The application context outlives the caller, so the background thread does not hold on
        // to a closing activity.
        final Context appContext = context.getApplicationContext();
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                int status;
                String desc;
                try {
                    load(appContext);
                    status = 1;
                    desc = "loaded";
                } catch (Exception e) {
                    status = 0;
                    // String.valueOf turns a null exception message into the text "null" instead
                    // of passing null on.
                    desc = String.valueOf(e.getMessage());
                }
                final int s = status;
                final String d = desc;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread through the main-looper handler; a null callback
                        // only skips the report.
                        if (callback != null) callback.onStatus(s, d);
                    }
                });
            }
        }, "MoveManager").start();
    }

    private void load(Context context) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = context.getAssets().open(CATALOGUE)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) bytes.write(buffer, 0, n);
        }
        List<MoveCategoryEntity> categories = EntityParser.moveCategories(new JSONArray(bytes.toString("UTF-8")));
        List<String> titles = new ArrayList<>();
        Map<String, List<MoveEntity>> map = new LinkedHashMap<>();
        for (MoveCategoryEntity category : categories) {
            titles.add(category.getTitleType());
            // A repeated titleType appears twice in titles, but the map keeps only the later
            // category's movies under it.
            map.put(category.getTitleType(), category.getChannel());
        }
        movesByCategory = map;
        categoryTitles = titles;
    }

    /**
     * Null until the catalogue was loaded.
     */
    public List<String> getCategoryTitles() {
        return categoryTitles;
    }

    public Map<String, List<MoveEntity>> getMovesByCategory() {
        return movesByCategory;
    }
}
