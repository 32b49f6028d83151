package com.home.projection.manager;

import android.content.Context;
import android.util.Log;

import com.home.projection.entity.CategoryEntity;
import com.home.projection.entity.ChannelEntity;
import com.home.projection.entity.ContentEntity;
import com.home.projection.net.HttpUtils;
import com.home.projection.util.storage.ChannelDBHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The channel catalogue (contents keyed by resType) and the saved favourite channels.
 */
public class ChannelManager {
    private static final String TAG = "ChannelManager";
    private static ChannelManager instance;
    private ChannelDBHelper dbHelper;
    private String channelJson;
    private Map<String, List<ContentEntity>> contentMap;

    private ChannelManager() {
    }

    public static synchronized ChannelManager getInstance() {
        if (instance == null) instance = new ChannelManager();
        return instance;
    }

    public void initialize(Context context) {
        dbHelper = new ChannelDBHelper(context.getApplicationContext());
        HttpUtils.init(context);
    }

    public void setChannelJson(String json) {
        channelJson = json;
    }

    /**
     * Parses the catalogue given last: a list of {resType, id, contents}. A body that does not
     * parse leaves the map as it was. Channels saved by name come back marked favourite.
     */
    public void loadChannels() {
        if (channelJson == null) return;
        try {
            JSONArray types = new JSONArray(channelJson);
            Map<String, List<ContentEntity>> map = new HashMap<>();
            Set<String> saved = new HashSet<>();
            if (dbHelper != null) for (ChannelEntity channel : dbHelper.queryAll()) saved.add(channel.getChannelName());
            for (int i = 0; i < types.length(); i++) {
                JSONObject type = types.getJSONObject(i);
                map.put(type.optString("resType", null), EntityParser.contents(type.optJSONArray("contents")));
            }
            for (List<ContentEntity> contents : map.values()) {
                for (ContentEntity content : contents) {
                    for (CategoryEntity category : content.getCategories()) {
                        for (ChannelEntity channel : category.getChannels()) channel.setFavorite(saved.contains(channel.getChannelName()));
                    }
                }
            }
            contentMap = map;
        } catch (JSONException e) {
            Log.e(TAG, "channel json: " + e.getMessage());
        }
    }

    /**
     * Null until a catalogue was loaded.
     */
    public Map<String, List<ContentEntity>> getContentMap() {
        return contentMap;
    }

    /**
     * A fresh list, newest first; null before initialize.
     */
    public List<ChannelEntity> getSavedChannels() {
        if (dbHelper == null) return null;
        return dbHelper.queryAll();
    }

    public void addChannel(ChannelEntity channel) {
        if (dbHelper != null) dbHelper.save(channel);
    }

    /**
     * Removes the saved channel of the same name.
     */
    public void removeChannel(ChannelEntity channel) {
        if (dbHelper != null) dbHelper.delete(channel.getChannelName());
    }
}
