/*
 * Plays one stream of a ChannelEntity in a VideoPlayer. newInstance packs the channel and a stream
 * index into the arguments; initViews reads them together with the host activity's TRANSITION
 * intent flag, and initData then sets up rotation, loads the indexed stream's URL, wires the back
 * button and starts playback. When the flag is set on Lollipop or later, playback waits for the
 * window's shared-element enter transition to end; otherwise it starts at once. Back releases
 * every video through GSYVideoManager, then either defers to the superclass in transition mode or
 * pops this fragment after a half-second delay.
 */
package com.home.projection.fragment.move;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.transition.Transition;
import android.view.View;

import butterknife.BindView;

import com.home.projection.R;
import com.home.projection.base.BaseFragment;
import com.home.projection.entity.ChannelEntity;
import com.home.projection.entity.StreamEntity;
import com.home.projection.manager.StatusBarHelper;
import com.home.projection.view.ZView.VideoPlayer;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

import java.util.List;

public class PlayChannelFragment extends BaseFragment {
    /**
     * Read from the activity's intent, not from the fragment arguments; it decides both how
     * playback starts and how back is handled.
     */
    private boolean transitionEnabled;
    private OrientationUtils orientationUtils;
    private ChannelEntity channel;
    private List<StreamEntity> streams;
    private String streamUrl = null;
    private String detailCircuit = null;
    /**
     * Index into the channel's stream list; bindStreamUrl skips setUp when the list has
     * streamPosition or fewer entries, e.g. position 2 with 2 streams.
     */
    private int streamPosition;
    /**
     * Holds the window's shared-element enter transition once waitForSharedTransition has read it;
     * null if the window has none.
     */
    private Transition sharedTransition;

    @BindView(R.id.play_parent)
    VideoPlayer mVideoPlayer;

    /**
     * The argument keys channel_stream and stream_position are read back in initViews, so both
     * places must change together.
     */
    public static PlayChannelFragment newInstance(ChannelEntity channel, int position) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("channel_stream", channel);
        bundle.putInt("stream_position", position);
        PlayChannelFragment playFragment = new PlayChannelFragment();
        playFragment.setArguments(bundle);
        return playFragment;
    }

    private void setupPlayer() {
        //外部辅助的旋转，帮助全屏
        mVideoPlayer.setShowFullAnimation(true);//显示全屏动画
        mVideoPlayer.setAutoFullWithSize(true);   //根据视频宽高
        // OrientationUtils is tied to the activity and the player; onDestroy releases its
        // listener.
        orientationUtils = new OrientationUtils(getMainActivity(), mVideoPlayer);
        orientationUtils.setEnable(true);

        // The screen type is set to 0 and read back at once, so the branch below is taken here;
        // resolveByClick is posted with a 70 ms delay on the current thread's looper rather than
        // run inline.
        orientationUtils.setScreenType(0);

        if (orientationUtils.getScreenType() == 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    orientationUtils.resolveByClick();
                }
            }, 70);
        }
    }

    /**
     * 在这里支持视频Transition
     */
    private void startPlayback() {
        // The enter transition is held while the player gets its transition name and, if there is
        // one, the shared-element listener is attached, and is released only afterwards by
        // startPostponedEnterTransition.
        if (transitionEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            postponeEnterTransition();
            ViewCompat.setTransitionName(mVideoPlayer, "IMG_TRANSITION");
            // Without a shared-element enter transition no listener waits, so play at once.
            if (!waitForSharedTransition()) mVideoPlayer.startPlayLogic();
            startPostponedEnterTransition();
        } else {
            mVideoPlayer.startPlayLogic();
        }
    }

    /**
     * 准备视频url链接
     */
    private void bindStreamUrl() {
        if (channel == null) return;
        streams = channel.getStreams();
        // A null list or an index past its end returns before any stream field is read, leaving
        // streamUrl and detailCircuit null.
        if (streams == null || streams.size() <= streamPosition) return;
        // With no stream at streamPosition (a channel without streams), or a stream that lacks a
        // URL or detailCircuit, setUp is skipped.
        streamUrl = streams.get(streamPosition).getUrl();
        detailCircuit = streams.get(streamPosition).getDetailCircuit();
        if (streamUrl == null) return;
        if (detailCircuit == null) return;

        // Playback is started by startPlayback whether or not setUp was reached here.
        mVideoPlayer.setUp(streamUrl, true, detailCircuit);
    }

    /**
     * 设置播放器back按钮事件
     */
    private void setupBackButton() {
        // Routes the player's own back button to onBackPressedSupport, so it acts like the system
        // back key.
        mVideoPlayer.getBackButton().setOnClickListener(backClickListener);
    }

    @Override
    protected void initViews() {
        // getArguments is used without a null check, so this fragment has to be created through
        // newInstance.
        Intent intent = getMainActivity().getIntent();
        transitionEnabled = intent.getBooleanExtra("TRANSITION", false);
        Bundle bundle = getArguments();
        streamPosition = bundle.getInt("stream_position");
        channel = (ChannelEntity) bundle.getSerializable("channel_stream");
    }

    @Override
    protected void initData() {
        // setupPlayer must come first because it creates orientationUtils, which the delayed back
        // path uses; setUp in bindStreamUrl runs before startPlayback starts the play logic.
        setupPlayer();
        bindStreamUrl();
        setupBackButton();
        startPlayback();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_play;
    }

    @Override
    public boolean onBackPressedSupport() {
        //清除全屏和播放视频
        mVideoPlayer.setVideoAllCallBack(null);
        // The player's callbacks are cleared first, then releaseAllVideos stops every video the
        // manager holds.
        GSYVideoManager.releaseAllVideos();
        // In transition mode the fullscreen button is clicked and the superclass decides the back
        // result; no delayed pop is scheduled.
        if (transitionEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //针对Transition的back
            mVideoPlayer.getFullscreenButton().performClick();
            return super.onBackPressedSupport();
        }

        // Otherwise the pop, the portrait restore and the fade animation run 500 ms later, while
        // true is returned at once so the back press counts as handled.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pop();
                orientationUtils.backToProtVideo();
                getMainActivity().overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            }
        }, 500);
        return true;
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onBackPressedSupport();
        }
    };

    /**
     * 改变状态栏颜色为黑色
     */
    @Override
    public void setupStatusBar() {
        // Base setup runs first; on KitKat and later the helper then switches the activity
        // window's bar to light mode and the colour to black.
        super.setupStatusBar();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StatusBarHelper.getInstance().setStatusBarLightMode(getMainActivity().getWindow(), true);
            StatusBarHelper.getInstance().setStatusBarColor(getMainActivity().getWindow(), Color.BLACK);
        }
    }

    /**
     * Returns true only when a listener was attached; that listener starts playback when the
     * transition ends and removes itself, so a later run of the same transition does not start
     * playback again.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean waitForSharedTransition() {
        sharedTransition = getMainActivity().getWindow().getSharedElementEnterTransition();

        if (sharedTransition != null) {
            sharedTransition.addListener(new Transition.TransitionListener() {
                @Override
                public void onTransitionStart(Transition transition) {

                }

                @Override
                public void onTransitionEnd(Transition transition) {
                    mVideoPlayer.startPlayLogic();
                    transition.removeListener(this);
                }

                @Override
                public void onTransitionCancel(Transition transition) {
                }

                @Override
                public void onTransitionPause(Transition transition) {

                }

                @Override
                public void onTransitionResume(Transition transition) {

                }
            });
            return true;
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void onDestroy() {
        super.onDestroy();
        // orientationUtils is still null if initData never ran, hence the guard.
        if (orientationUtils != null)
            orientationUtils.releaseListener();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause and resume are forwarded to the player so playback follows the fragment's own
        // lifecycle.
        mVideoPlayer.onVideoPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mVideoPlayer.onVideoResume();
    }
}
