/*
 * Drives the movies tab and the channel screens through AppRun against the backend catalogue on
 * loopback. Screens are told apart by the fragment that shown() finds, and dialogs and pickers by
 * the texts in top(). Tests that need a selected device set a blank one on the CastDeviceManager
 * singleton and clear it in finally. Casting is watched by replacing a fragment's presenter field
 * with one that records URLs. The last test skips the splash and builds MainActivity directly
 * after clearing MoveManager's instance.
 */
package com.home.projection.screens;

import static com.home.projection.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.home.projection.R;
import com.home.projection.activities.MainActivity;
import com.home.projection.fragment.move.ChannelAllNumFragment;
import com.home.projection.fragment.move.ChannelDetailFragment;
import com.home.projection.fragment.dialog.FrequentStreamDialogFragment;
import com.home.projection.fragment.move.MoveAllNumFragment;
import com.home.projection.fragment.move.MoveDetailFragment;
import com.home.projection.fragment.move.MoveFragment;
import com.home.projection.fragment.move.PlayChannelFragment;
import com.home.projection.fragment.move.PlayMoveFragment;
import com.home.projection.manager.CastDeviceManager;
import com.home.projection.manager.ChannelManager;
import com.home.projection.manager.MoveManager;
import com.home.projection.presenter.ProjectionPresenter;
import com.home.projection.view.ZView.VideoPlayer;
import com.hpplay.bean.CastDeviceInfo;
import com.hpplay.link.HpplayLinkControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Movies tab: detail and streams, the frequent-channel dialog, channels, favourites, marks. */
@RunWith(RobolectricTestRunner.class)
public class MoveJobsTest {

    @Test
    public void movieDetailStreamPlaysOnPhoneThenAllStreams() throws Exception {
        FragmentActivity a = start();
        View root = a.getWindow().getDecorView();
        click(root, "山海");
        assertTrue(shown(a.getSupportFragmentManager()) instanceof MoveDetailFragment);
        // These are the movie's score, its country|year and its genre from the catalogue.
        assertTrue(shownTexts(root).containsAll(java.util.Arrays.asList("8.1", "中国|2018", "剧情")));
        click(root, "2");
        text(top(), "选择投屏设备"); // no receiver picked yet: the picker opens
        click(top(), "本机："); // play on the phone
        assertTrue(shown(a.getSupportFragmentManager()) instanceof PlayMoveFragment);
        VideoPlayer player = a.findViewById(R.id.play_parent);
        // Stream 2 of 山海 is the same URL that the catalogue parse test reads from channel.json.
        assertEquals("http://127.0.0.1:8000/tv/2.mp4", player.getUrl());
        assertEquals(VideoPlayer.CURRENT_STATE_PLAYING, player.getCurrentState());
        back(a);
        // An extra wait beyond back()'s own 300 ms before the screen is checked.
        idle(600);
        assertTrue(shown(a.getSupportFragmentManager()) instanceof MoveDetailFragment);
        click(root, "全部");
        assertTrue(shown(a.getSupportFragmentManager()) instanceof MoveAllNumFragment);
        assertTrue(shownTexts(root).containsAll(java.util.Arrays.asList("全部剧集", "1", "2")));
    }

    @Test
    public void frequentChannelOpensItsStreamDialog() throws Exception {
        FragmentActivity a = start();
        click(a.getWindow().getDecorView(), "体育频道");
        assertTrue(shown(a.getSupportFragmentManager()) instanceof FrequentStreamDialogFragment);
        // The dialog window must show exactly the channel name and its one line, in this order.
        assertEquals(java.util.Arrays.asList("体育频道", "线路1"), shownTexts(top()));
    }

    @Test
    public void channelFavouriteToggleThenMarksEditDelete() throws Exception {
        FragmentActivity a = start();
        View root = a.getWindow().getDecorView();
        click(root, "进入电视剧频道");
        // await() is used because the channel list fills in after a background load.
        click(await(root, "山海"));
        ImageView icon = a.findViewById(R.id.iv_favorite);
        click(root, "收藏");
        // The icon is told apart by the drawable resource it was made from.
        assertEquals(R.drawable.ic_favorite, shadowOf(icon.getDrawable()).getCreatedFromResId());
        click(root, "收藏");
        assertEquals(R.drawable.ic_favorite_normal, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // The second tap removes the favourite. The third tap below saves it again, so 我的收藏 has
        // one row.
        assertTrue(ChannelManager.getInstance().getSavedChannels().isEmpty());
        click(root, "收藏");
        // Two backs: out of the channel detail, then out of the channel list.
        back(a);
        back(a);
        click(root, "我的");
        click(root, "我的收藏");
        ListView list = a.findViewById(R.id.lv_mark);
        click(list.getChildAt(0)); // opens the channel's detail
        back(a);
        assertEquals(0, list.getCheckedItemCount());
        longPress(list.getChildAt(0)); // edit mode with the pressed row checked
        assertEquals(1, list.getCheckedItemCount());
        // 完成 leaves edit mode and clears every check.
        click(root, "完成");
        assertEquals(0, list.getCheckedItemCount());
        tap(text(root, "编辑")); // a finger at its place on screen: no bar over the screen's own header
        text(root, "完成");
        click(root, "山海");
        click(root, "删除");
        // The second 删除 is the confirm button in the dialog window on top.
        click(top(), "删除");
        assertTrue(ChannelManager.getInstance().getSavedChannels().isEmpty());
        assertFalse(shownTexts(root).contains("山海"));
        text(root, "还没有收藏的频道");
    }

    @Test
    public void channelWithoutStreamsCastButtonOnPhoneAndOnDevice() throws Exception {
        FragmentActivity a = start();
        View root = a.getWindow().getDecorView();
        click(root, "进入电视剧频道");
        click(await(root, "停更剧")); // a channel without streams
        click(a.findViewById(R.id.layout_click_projection));
        click(top(), "本机："); // no receiver picked yet: play on the phone
        assertTrue(shown(a.getSupportFragmentManager()) instanceof PlayChannelFragment);
        back(a);
        idle(600);
        // A blank device counts as selected, so the tap takes the device path. For a channel
        // without streams, that path leaves the detail screen shown.
        CastDeviceManager.getInstance().setSelectedDevice(new CastDeviceInfo());
        try {
            click(a.findViewById(R.id.layout_click_projection)); // nothing to cast
        } finally {
            CastDeviceManager.getInstance().setSelectedDevice(null);
        }
        assertTrue(shown(a.getSupportFragmentManager()) instanceof ChannelDetailFragment);
    }

    @Test
    public void channelAllStreamsTapWithoutDeviceOnlyOpensThePicker() throws Exception {
        FragmentActivity a = start();
        View root = a.getWindow().getDecorView();
        click(root, "进入电视剧频道");
        click(await(root, "山海"));
        click(root, "全部");
        // The fragment's player field gets a presenter that records any URL it would cast.
        Object all = shown(a.getSupportFragmentManager());
        assertTrue(all instanceof ChannelAllNumFragment);
        java.util.List<String> cast = new java.util.ArrayList<>();
        ReflectionHelpers.setField(all, "player", new ProjectionPresenter(null) {
            @Override
            public void castMedia(HpplayLinkControl linkControl, String playUrl, int mediaType) {
                cast.add(playUrl);
            }
        });
        click(root, "1");
        text(top(), "选择投屏设备");
        // With no device the tap only opens the picker, so castMedia is never reached.
        assertTrue(cast.isEmpty());
    }

    @Test
    public void mainScreenRestoredBeforeTheCatalogueLoads() throws Exception {
        ReflectionHelpers.setStaticField(MoveManager.class, "instance", null); // a new process
        // Points the catalogue and config URLs at the loopback file server, as start() would,
        // before MainActivity is built directly without the splash.
        network();
        FragmentActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(300);
        // After only 300 ms the movies fragment must already be the one shown.
        assertTrue(shown(a.getSupportFragmentManager()) instanceof MoveFragment);
    }
}
