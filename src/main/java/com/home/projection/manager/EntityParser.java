/*
 * Turns parsed JSON arrays into lists of catalogue entities by walking two trees: contents hold
 * categories, which hold channels, and movie categories hold movies. Channels and movies both end
 * in stream lists built by the same streams method. Each level builds a new list in array order,
 * and a null array gives an empty list rather than null, so callers can loop over any result
 * without checks.
 */
package com.home.projection.manager;

import com.home.projection.entity.CategoryEntity;
import com.home.projection.entity.ChannelEntity;
import com.home.projection.entity.ContentEntity;
import com.home.projection.entity.MoveCategoryEntity;
import com.home.projection.entity.MoveEntity;
import com.home.projection.entity.StreamEntity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the catalogue entities from their JSON form (field names as in the entities).
 */
class EntityParser {

    /**
     * Entry point for the channel catalogue; ChannelManager passes each type's contents array
     * here. A missing string key is set as null, not as an empty string.
     */
    static List<ContentEntity> contents(JSONArray array) {
        List<ContentEntity> list = new ArrayList<>();
        // Because the array != null test sits in the loop condition, a missing array skips the
        // loop and the empty list is returned.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            ContentEntity content = new ContentEntity();
            content.setContentType(o.optString("contentType", null));
            content.setId(o.optString("id", null));
            content.setResType(o.optString("resType", null));
            // Recurses one level down; a content without a categories key gets an empty category
            // list, so ChannelManager's favourite-marking loops never meet a null list.
            content.setCategories(categories(o.optJSONArray("categories")));
            list.add(content);
        }
        return list;
    }

    private static List<CategoryEntity> categories(JSONArray array) {
        List<CategoryEntity> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            CategoryEntity category = new CategoryEntity();
            category.setId(o.optString("id", null));
            category.setCategory(o.optString("category", null));
            category.setResType(o.optString("resType", null));
            // Same rule one level lower: a category without channels gets an empty channel list.
            category.setChannels(channels(o.optJSONArray("channels")));
            list.add(category);
        }
        return list;
    }

    private static List<ChannelEntity> channels(JSONArray array) {
        List<ChannelEntity> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            ChannelEntity c = new ChannelEntity();
            c.setChannelFrom(o.optString("channelFrom", null));
            c.setChannelIcon(o.optString("channelIcon", null));
            c.setChannelId(o.optString("channelId", null));
            c.setChannelName(o.optString("channelName", null));
            // optInt falls back to 0 when channelNum is absent or cannot be read as a number, so 0
            // also stands for a missing value.
            c.setChannelNum(o.optInt("channelNum"));
            c.setChannelUrl(o.optString("channelUrl", null));
            c.setCountry(o.optString("country", null));
            c.setEnglishName(o.optString("englishName", null));
            c.setResType(o.optString("resType", null));
            c.setGrade(o.optString("grade", null));
            c.setIntroduce(o.optString("introduce", null));
            c.setProtagonist(o.optString("protagonist", null));
            c.setShowDate(o.optString("showDate", null));
            c.setType(o.optString("type", null));
            c.setUpdate(o.optString("update", null));
            c.setStreams(streams(o.optJSONArray("streams")));
            list.add(c);
        }
        return list;
    }

    /**
     * Entry point for the movie catalogue read by MoveManager; each element becomes one category
     * holding its movies.
     */
    static List<MoveCategoryEntity> moveCategories(JSONArray array) {
        List<MoveCategoryEntity> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            MoveCategoryEntity category = new MoveCategoryEntity();
            category.setId(o.optString("id", null));
            category.setTitleType(o.optString("titleType", null));
            // The movies sit under the key channel and go into setChannel, which MoveManager reads
            // back with getChannel.
            category.setChannel(moves(o.optJSONArray("channel")));
            list.add(category);
        }
        return list;
    }

    private static List<MoveEntity> moves(JSONArray array) {
        List<MoveEntity> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            MoveEntity m = new MoveEntity();
            m.setCategoryName(o.optString("categoryName", null));
            m.setChannelFrom(o.optString("channelFrom", null));
            m.setChannelIcon(o.optString("channelIcon", null));
            m.setChannelName(o.optString("channelName", null));
            m.setChannelUrl(o.optString("channelUrl", null));
            m.setCountry(o.optString("country", null));
            m.setGrade(o.optString("grade", null));
            m.setIntroduce(o.optString("introduce", null));
            m.setProtagonist(o.optString("protagonist", null));
            m.setShowDate(o.optString("showDate", null));
            m.setType(o.optString("type", null));
            m.setUpdate(o.optString("update", null));
            // Movies share the streams method with channels, so both kinds of entity get stream
            // lists of the same shape.
            m.setStreams(streams(o.optJSONArray("streams")));
            list.add(m);
        }
        return list;
    }

    /**
     * Leaf level: each element gives its circuit, definition, url and detailCircuit strings, each
     * null when its key is absent.
     */
    private static List<StreamEntity> streams(JSONArray array) {
        List<StreamEntity> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            StreamEntity s = new StreamEntity();
            s.setCircuit(o.optString("circuit", null));
            s.setDefinition(o.optString("definition", null));
            s.setUrl(o.optString("url", null));
            s.setDetailCircuit(o.optString("detailCircuit", null));
            list.add(s);
        }
        return list;
    }
}
