/*
 * Exercises the channel singleton's saved favourites and its catalogue parsing. The first test
 * toggles favourites through a presenter whose view host records '+' or '-' for each icon shown,
 * and it runs initialize again to reload what was saved. The second parses the backend's
 * channel.json and checks the content map it builds, including which channels it marks as
 * favourites.
 */
package com.home.projection.manager;

import android.content.Context;

import com.home.projection.entity.CategoryEntity;
import com.home.projection.entity.ChannelEntity;
import com.home.projection.entity.ContentEntity;
import com.home.projection.presenter.FavoritePresenter;
import com.home.projection.view.overlay.ViewHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChannelManagerTest {

    /**
     * Every test channel gets country 中国, so the test can check that a reload keeps fields other
     * than the name.
     */
    private static ChannelEntity channel(String name) {
        ChannelEntity channel = new ChannelEntity();
        channel.setChannelName(name);
        channel.setCountry("中国");
        return channel;
    }

    /**
     * Joins the names with single spaces, and the trim drops the trailing space, so two channels
     * give "a b".
     */
    private static String names(List<ChannelEntity> channels) {
        StringBuilder names = new StringBuilder();
        for (ChannelEntity channel : channels) names.append(channel.getChannelName()).append(' ');
        return names.toString().trim();
    }

    @Test
    public void favouritesToggledByNameAndKeptAcrossRestart() {
        final Context context = RuntimeEnvironment.getApplication();
        final StringBuilder icons = new StringBuilder();
        ViewHost host = new ViewHost() {
            public Context getContext() {
                return context;
            }

            public void showFavorite() {
                icons.append('+');
            }

            public void showNotFavorite() {
                icons.append('-');
            }
        };
        ChannelManager manager = ChannelManager.getInstance();
        manager.initialize(context);
        FavoritePresenter presenter = new FavoritePresenter(host);
        presenter.toggleFavorite(channel("山海"));
        presenter.toggleFavorite(channel("远行"));
        presenter.toggleFavorite(channel("笑谈"));

        // Initializing again reloads the saved list, which the test expects newest first: 山海, 远行
        // and 笑谈, toggled in that order, come back as 笑谈 远行 山海.
        manager.initialize(context);
        List<ChannelEntity> saved = manager.getSavedChannels();
        assertEquals("笑谈 远行 山海", names(saved));
        assertEquals("中国", saved.get(0).getCountry());
        assertTrue(saved.get(0).isFavorite());

        // This is a fresh entity with the same name, so toggling it must find the saved one by
        // name, clear it and show the not-favourite icon, which gives "+++-".
        ChannelEntity again = channel("远行");
        new FavoritePresenter(host).toggleFavorite(again);
        assertFalse(again.isFavorite());
        assertEquals("+++-", icons.toString());
        manager.initialize(context);
        assertEquals("笑谈 山海", names(manager.getSavedChannels()));
    }

    @Test
    public void catalogueParsedIntoContentMapByResType() {
        InputStream in = getClass().getClassLoader().getResourceAsStream("backend/api/config/channel.json");
        // The \A delimiter matches only at the start of input, so next() returns the whole file as
        // one token.
        String json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        ChannelManager manager = ChannelManager.getInstance();
        manager.initialize(RuntimeEnvironment.getApplication());
        manager.addChannel(channel("山海")); // saved before the catalogue is parsed anew
        manager.setChannelJson(json);
        manager.loadChannels();

        List<ContentEntity> contents = manager.getContentMap().get("电视剧");
        assertEquals(2, contents.size());
        ContentEntity byType = contents.get(1);
        assertEquals("类型", byType.getContentType());
        List<CategoryEntity> categories = byType.getCategories();
        assertEquals("剧情", categories.get(0).getCategory());
        assertEquals("喜剧", categories.get(1).getCategory());
        ChannelEntity first = categories.get(0).getChannels().get(0);
        assertEquals("山海", first.getChannelName());
        assertEquals(2, first.getChannelNum());
        // The catalogue copy of 山海 is expected to take the favourite mark from the saved entry,
        // while the first 喜剧 channel stays unmarked.
        assertTrue(first.isFavorite());
        assertFalse(categories.get(1).getChannels().get(0).isFavorite());
        assertEquals("http://127.0.0.1:8000/tv/2.mp4", first.getStreams().get(1).getUrl());
        assertEquals(1, manager.getContentMap().get("电影").size());

        // Unparsable input must leave the earlier map in place, so its two types, 电视剧 and 电影, are
        // still counted.
        manager.setChannelJson("not json");
        manager.loadChannels();
        assertEquals(2, manager.getContentMap().size());
    }
}
