/*
 * Drives the photos and music tabs through AppRun against media inserted into the store before
 * launch. Sizes and durations are chosen around the app's scan filters: a 1000-byte photo and a
 * 1000 ms song are expected to be left out until the scan switches in settings are flipped, and
 * hidden again when they are flipped back. Casting is observed by swapping a fragment's presenter
 * for one that records the play URL.
 */
package com.home.projection.screens;

import static com.home.projection.AppRun.*;
import static org.junit.Assert.*;

import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import com.home.projection.R;
import com.home.projection.fragment.photo.PhotoDetailFragment;
import com.home.projection.fragment.photo.PhotoItemFragment;
import com.home.projection.fragment.photo.PhotoMainFragment;
import com.home.projection.manager.CastDeviceManager;
import com.home.projection.presenter.ProjectionPresenter;
import com.home.projection.testing.MediaStoreProvider;
import com.hpplay.bean.CastDeviceInfo;
import com.hpplay.link.HpplayLinkControl;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** Photos and music tabs on media put in the phone's store; the scan switches that filter them. */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {

    /**
     * Installed before every test so the photo and song inserts have a media store to land in.
     */
    @Before
    public void media() {
        MediaStoreProvider.install();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoFolderThenPhotoDetail() throws Exception {
        photo("Camera", "a.jpg", 200000);
        photo("Camera", "b.jpg", 300000);
        photo("Small", "c.jpg", 1000); // under the default size limit
        FragmentActivity a = start();
        View root = a.getWindow().getDecorView();
        click(root, "照片");
        // Only the two Camera photos are counted.
        assertEquals("( 2 )", text(root, "( 2 )").getText().toString());
        assertFalse(shownTexts(root).contains("Small"));
        click(root, "Camera");
        assertTrue(shown(a.getSupportFragmentManager()) instanceof PhotoItemFragment);
        GridView grid = a.findViewById(R.id.fragment_photo_item_gv);
        assertEquals(2, grid.getAdapter().getCount());
        // This is a grid cell, so AppRun.click sends it as the grid's item click for position 0.
        click(grid.getChildAt(0));
        assertTrue(shown(a.getSupportFragmentManager()) instanceof PhotoDetailFragment);
        idle(1000); // the photo is decoded in the background
        ImageView photo = (ImageView) ((ConvenientBanner<?>) a.findViewById(R.id.convenient_banner_image)).getViewPager().getChildAt(0);
        // NATIVE graphics mode draws real pixels, and each photo file starts with a red 4×4 PNG,
        // so the corner of the decoded bitmap must be red.
        assertEquals(Color.RED, ((GlideBitmapDrawable) photo.getDrawable()).getBitmap().getPixel(0, 0));
    }

    @Test
    public void musicListShowsEverySongAroundTheAdRowAndTapAsksForDevice() throws Exception {
        for (int i = 1; i <= 7; i++) song("歌" + i, 200000, 500000);
        FragmentActivity a = start();
        View root = a.getWindow().getDecorView();
        click(root, "音乐");
        RecyclerView list = a.findViewById(R.id.rv_music);
        // The RecyclerView lays out only the rows near the visible area, so the list is scrolled
        // to its end before the last songs are looked for.
        list.scrollToPosition(7);
        idle(100);
        assertTrue(shownTexts(root).containsAll(java.util.Arrays.asList("歌6", "歌7")));
        click(root, "歌6");
        text(top(), "选择投屏设备");
    }

    @Test
    public void songWithASpaceCastsAnAddressThePhonesFileServerServes() throws Exception {
        song("night tune", 200000, 500000);
        FragmentActivity a = start();
        click(a.getWindow().getDecorView(), "音乐");
        final java.util.List<String> urls = new java.util.ArrayList<>();
        // The fragment's projectionController field is replaced by a presenter that only records
        // the URL it is handed.
        ReflectionHelpers.setField(shown(a.getSupportFragmentManager()), "projectionController", new ProjectionPresenter(null) {
            @Override
            public void castMedia(HpplayLinkControl linkControl, String playUrl, int mediaType) {
                urls.add(playUrl); // the address handed to the TV (the SDK's key check keeps the cast shut)
            }
        });
        // A blank device counts as selected, so the tap casts instead of opening the picker. It is
        // cleared in finally because the manager is a singleton.
        CastDeviceManager.getInstance().setSelectedDevice(new CastDeviceInfo());
        try {
            click(a.getWindow().getDecorView(), "night tune");
        } finally {
            CastDeviceManager.getInstance().setSelectedDevice(null);
        }
        // The recorded address, for a title with a space in it, must be fetched successfully from
        // the phone's file server.
        assertEquals(200, ((HttpURLConnection) new URL(urls.get(0)).openConnection()).getResponseCode());
    }

    @Test
    public void scanSwitchesLetShortSongsAndSmallPhotosIn() throws Exception {
        song("短歌", 1000, 500000);
        photo("Small", "c.jpg", 1000);
        FragmentActivity a = start();
        View root = a.getWindow().getDecorView();
        click(root, "照片");
        text(root, "没有找到照片");
        switchScanFilters(a, root);
        click(root, "音乐");
        View song = text(root, "短歌");
        click(root, "照片");
        View folder = text(root, "Small");
        switchScanFilters(a, root); // filters back on: the rescans find nothing
        click(root, "照片");
        text(root, "没有找到照片");
        // folder and song are the views found before the rescan. tap() touches their old place on
        // screen, so whatever now shows there takes the touch, and the screen must stay put.
        tap(folder);
        assertTrue(shown(a.getSupportFragmentManager()) instanceof PhotoMainFragment);
        click(root, "音乐");
        text(root, "没有找到音乐");
        tap(song);
        assertSame(root, top()); // no device picker
    }

    /** Settings → 扫描设置: flips the small-photo and short-song filters, then back to the tabs. */
    private static void switchScanFilters(FragmentActivity a, View root) throws Exception {
        click(root, "我的");
        click(root, "设置");
        click(root, "扫描设置");
        click(a.findViewById(R.id.iv_switch_photo));
        click(a.findViewById(R.id.iv_switch_music_little));
        back(a);
        back(a);
    }
}
