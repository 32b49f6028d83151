/*
 * Lists local audio files found by a MusicScanner and casts a tapped track to the selected device
 * as an HTTP URL built from this device's IP address and port 8080. initViews gathers the cast
 * manager, presenter, link control, local IP and scan settings, and registers two broadcast
 * receivers. initData then builds the list through loadMusicList, which creates the scanner that
 * both receivers later reuse, so the receivers depend on that call having run. Size and duration
 * broadcasts from the scan screen change the scanner's minimums and trigger a re-query, which
 * swaps in the new list only when its count changes. onDestroy unregisters both receivers and
 * destroys the adapter's ad view if there is one.
 */
package com.home.projection.fragment.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.home.projection.R;
import com.home.projection.adapter.MusicAdapter;
import com.home.projection.base.BaseMainFragment;
import com.home.projection.callback.ViewCallback;
import com.home.projection.presenter.ProjectionPresenter;
import com.home.projection.entity.MusicInfoEntity;
import com.home.projection.fragment.user.ScanFragment;
import com.home.projection.manager.CastDeviceManager;
import com.home.projection.popwindow.ProjectionPopWindow;
import com.home.projection.util.ScanSettings;
import com.home.projection.util.network.NetworkUtil;
import com.home.projection.util.media2.MusicScanner;
import com.home.projection.view.overlay.VisibilityListener;
import com.hpplay.link.HpplayLinkControl;
import com.qq.e.ads.nativ.NativeExpressADView;

import java.util.List;

/**
 * 管理Music模块
 */

public class MusicFragment extends BaseMainFragment implements VisibilityListener{

    private CastDeviceManager linkManager;                                      //连接设备管理类
    private ProjectionPresenter projectionController;                           //投影控制Presenter
    private MusicAdapter musicAdapter;                                          //音乐列表适配器
    private MusicScanner musicLoader;                                           //音频加载器
    private ProjectionPopWindow popWindow;                                      //投影界面弹窗
    private HpplayLinkControl linkControl;                                      //乐播投屏控制Link
    private String ipAddress;                                                   //Server主机地址
    /**
     * Positions passed to the click listener index into this list to build the cast URL;
     * refreshMusicList replaces it only when the track count changes.
     */
    private List<MusicInfoEntity> musicList;                                    //音乐实体类

    /**
     * When true, loadMusicList sets the minimum duration to 100 instead of
     * ScanFragment.DEFAULT_MUSIC_TIME.
     */
    private boolean isMusicTimeOn = false;                                      //是否时间过滤状态
    /**
     * When true, loadMusicList sets the minimum size to 0 instead of
     * ScanFragment.DEFAULT_MUSIC_SIZE.
     */
    private boolean isMusicSizeOn = false;                                      //是否大小过滤状态

    /**
     * Anchor view at whose bottom the projection pop-up is shown when no device is selected.
     */
    @BindView(R.id.layout_music) LinearLayout mPopWindowView;
    @BindView(R.id.rv_music) RecyclerView mMusicRecyclerView;
    @BindView(R.id.layout_no_music) LinearLayout mNoMusicLayout;


    public static MusicFragment newInstance() {
        return new MusicFragment();
    }

    /**
     * 获取音频列表
     */
    private void loadMusicList() {
        // A fresh scanner is made here; the receivers keep changing this same instance, so
        // minimums they set persist across later refreshes.
        musicLoader = new MusicScanner();
        // Example: with size filtering on the minimum is 0; with it off DEFAULT_MUSIC_SIZE
        // applies.
        long size = isMusicSizeOn ? 0 : ScanFragment.DEFAULT_MUSIC_SIZE;                //文件大小最小值
        long duration = isMusicTimeOn ? 100 : ScanFragment.DEFAULT_MUSIC_TIME;          //播放时长最小值
        musicLoader.setMinDuration(duration);
        musicLoader.setMinSize(size);
        musicList = musicLoader.queryMusic(context.getContentResolver());
        // The adapter is created even for an empty result, so refreshMusicList and onDestroy
        // always have one to use.
        musicAdapter = new MusicAdapter(context);
        // An initially empty result leaves the recycler without an adapter; the list field then
        // has size 0, so the first non-empty refresh differs in count and attaches this adapter.
        if (musicList.isEmpty()) {
            mNoMusicLayout.setVisibility(View.VISIBLE);                                 //设置无音乐的提示视图
        } else {
            mNoMusicLayout.setVisibility(View.GONE);
            musicAdapter.setMusicList(musicList);
            mMusicRecyclerView.setLayoutManager(new LinearLayoutManager(context));
            mMusicRecyclerView.setAdapter(musicAdapter);
            musicAdapter.setClickListener(itemClickListener);
        }
    }

    /**
     * 刷新音频列表
     */
    private void refreshMusicList() {
        // Reuses the existing scanner so minimums set by the receivers apply; this local list
        // shadows the field until it is adopted below.
        List<MusicInfoEntity> musicList = musicLoader.queryMusic(context.getContentResolver());
        if (musicList.isEmpty()) {
            showNoMusicLayout();
        } else {
            showMusicList();
            // Only a change in count swaps the list; for example 12 tracks before and 12 different
            // tracks after leaves the old list and adapter in place.
            if (this.musicList.size() != musicList.size()) {
                this.musicList = musicList;
                musicAdapter.setMusicList(musicList);
                mMusicRecyclerView.setLayoutManager(new LinearLayoutManager(context));
                mMusicRecyclerView.setAdapter(musicAdapter);
                musicAdapter.setClickListener(itemClickListener);
            }
        }
    }

    /**
     * 显示音乐列表
     */
    private void showMusicList() {
        mNoMusicLayout.setVisibility(View.GONE);
    }

    /**
     * 显示无音乐布局
     */
    private void showNoMusicLayout() {
        mNoMusicLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 项目点击监听器
     */
    private ViewCallback itemClickListener = new ViewCallback() {
        @Override
        public void onViewAction(View v, int position, String tag) {
            // Without a local IP no URL can be built, so the tap is ignored.
            if (ipAddress == null) return;
            // The "/" argument keeps path separators unescaped while other characters are encoded;
            // for a path /music/a b.mp3 the URL ends in :8080/music/a%20b.mp3.
            String httpUrl = "http://" + ipAddress + ":8080" + Uri.encode(musicList.get(position).getUrl(), "/");
            // With no selected device, a half-transparent pop-up is shown at the bottom of the
            // list with source type 1 instead of casting, and the tap ends there.
            if (linkManager.getSelectedDevice() == null) {
                popWindow = new ProjectionPopWindow(getMainActivity(), MusicFragment.this);
                popWindow.setWindowAlpha(0.5f);
                popWindow.setSourceType(1);
                popWindow.showAtLocation(mPopWindowView, Gravity.BOTTOM, 0, 0);
                return;
            }
            // Casts through the shared link control as a music push.
            projectionController.castMedia(linkControl, httpUrl, HpplayLinkControl.PUSH_MUSIC);//音频url地址投影
        }

        @Override
        public void onViewSelected(View v, String tag) {

        }
    };

    /**
     * 用于监听SCAN界面发送的Music Duration广播
     */
    private BroadcastReceiver durationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra yields 100; an explicit 0 becomes DEFAULT_MUSIC_TIME rather than 0.
            long duration = intent.getLongExtra(ScanFragment.EXTRA_MUSIC_TIME, 100);
            if (duration == 0) {
                musicLoader.setMinDuration(ScanFragment.DEFAULT_MUSIC_TIME);
            } else {
                musicLoader.setMinDuration(duration);
            }
            // Re-queries with the new duration; the size minimum set earlier stays because the
            // same scanner is reused.
            refreshMusicList();
        }
    };

    //用于监听SCAN界面发送的Music Size广播
    private BroadcastReceiver sizeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra gives 0, the same minimum loadMusicList uses when size filtering is
            // on.
            long size = intent.getLongExtra(ScanFragment.EXTRA_MUSIC_SIZE, 0);
            musicLoader.setMinSize(size);
            refreshMusicList();
        }
    };

    private void initListeners() {

    }

    @Override
    protected void initViews() {
        // Both the device manager and the link control come from the same CastDeviceManager
        // singleton.
        linkManager = CastDeviceManager.getInstance();
        projectionController = new ProjectionPresenter(this);
        linkControl = CastDeviceManager.getInstance().getLinkControl();
        ipAddress = NetworkUtil.getIpAddress();
        // These flags are read by loadMusicList to pick the initial minimums.
        isMusicTimeOn = ScanSettings.getInstance().isScanMusicTime();
        isMusicSizeOn = ScanSettings.getInstance().isScanMusicSize();
        IntentFilter durationFilter = new IntentFilter(ScanFragment.SCAN_MUSIC_TIME_ACTION);
        // Registered on the fragment's context; onDestroy unregisters both receivers from the same
        // context.
        context.registerReceiver(durationReceiver, durationFilter);
        IntentFilter sizeFilter = new IntentFilter(ScanFragment.SCAN_MUSIC_SIZE_ACTION);
        context.registerReceiver(sizeReceiver, sizeFilter);
    }

    @Override
    protected void initData() {
        // Builds the scanner and list; the receivers registered in initViews need the scanner this
        // creates.
        loadMusicList();
        initListeners();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_music;
    }

    @Override
    public void onEnter() {

    }

    @Override
    public void onExit() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        context.unregisterReceiver(durationReceiver);
        context.unregisterReceiver(sizeReceiver);
        // The adapter exists only after loadMusicList has run, hence the null check before
        // reaching its ad view.
        if (musicAdapter != null) {
            NativeExpressADView adView = musicAdapter.getAdView();
            if (adView != null) adView.destroy();
        }
    }
}
