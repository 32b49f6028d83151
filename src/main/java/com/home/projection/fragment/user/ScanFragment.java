/*
 * Shows three scan-filter switches, for photo size, music size and music duration, and broadcasts
 * each change. On init, each switch takes its on/off state from the ScanSettings singleton. Each
 * tap flips one state, swaps that switch's icon, puts the new threshold into the switch's own
 * Intent, broadcasts it, and stores the new flag in ScanSettings. The Intents are created in
 * initViews and reused on every tap, so initViews must have run before any switch is tapped.
 */
package com.home.projection.fragment.user;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.home.projection.R;
import com.home.projection.base.BaseFragment;
import com.home.projection.util.ScanSettings;

public class ScanFragment extends BaseFragment {

    @BindView(R.id.iv_item_back)
    ImageView mBackImageView;
    @BindView(R.id.iv_switch_music_more)
    ImageView mMusicSizeSwitch;
    @BindView(R.id.iv_switch_music_little)
    ImageView mMusicTimeSwitch;
    @BindView(R.id.iv_switch_photo)
    ImageView mPhotoSizeSwitch;

    /**
     * Thresholds sent while a switch is off: 60*1000 = 60000 for music time, and 100*1024 = 102400
     * for each size. Turning a switch on sends 0 for a size and 100 for time instead.
     */
    public static long DEFAULT_MUSIC_TIME = 60*1000;
    public static long DEFAULT_MUSIC_SIZE = 100*1024;
    public static long DEFAULT_PHOTO_SIZE = 100*1024;
    /**
     * Broadcast actions for the three switches, followed by the extra keys under which each
     * broadcast carries its threshold.
     */
    public static String SCAN_MUSIC_TIME_ACTION = "scan_music_time";
    public static String SCAN_MUSIC_SIZE_ACTION = "scan_music_size";
    public static String SCAN_PHOTO_ACTION = "scan_photo";
    public static String EXTRA_PHOTO_SIZE = "photo_size";
    public static String EXTRA_MUSIC_TIME = "music_time";
    public static String EXTRA_MUSIC_SIZE = "music_size";

    /**
     * One Intent per switch, built once. putExtra overwrites the previous value under the same key
     * on every tap.
     */
    private Intent mMusicTimeIntent;
    private Intent mMusicSizeIntent;
    private Intent mPhotoSizeIntent;

    /**
     * Mirror the ScanSettings flags: initSwitchState loads them, and each click flips and saves
     * one.
     */
    private boolean mMusicTimeOn = false;
    private boolean mMusicSizeOn = false;
    private boolean mPhotoSizeOn = false;

    public static ScanFragment newInstance() {
        return new ScanFragment();
    }

    private View.OnClickListener mBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            pop();
        }
    };

    private View.OnClickListener mPhotoSizeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // True pairs with ic_slide_close and false with ic_slide_open, the same pairing
            // initSwitchState uses; keep both places in step.
            if (mPhotoSizeOn) {
                mPhotoSizeSwitch.setImageResource(R.drawable.ic_slide_open);
                mPhotoSizeIntent.putExtra(EXTRA_PHOTO_SIZE, DEFAULT_PHOTO_SIZE);
                mPhotoSizeOn = false;
            }
            else {
                mPhotoSizeSwitch.setImageResource(R.drawable.ic_slide_close);
                mPhotoSizeIntent.putExtra(EXTRA_PHOTO_SIZE, 0L);
                mPhotoSizeOn = true;
            }
            context.sendBroadcast(mPhotoSizeIntent);
            // Saving the flag here is what lets initSwitchState show the same state the next time
            // this screen opens.
            ScanSettings.getInstance().setScanPhotoSize(mPhotoSizeOn);
        }
    };

    private View.OnClickListener mMusicTimeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mMusicTimeOn) {
                mMusicTimeSwitch.setImageResource(R.drawable.ic_slide_open);
                mMusicTimeIntent.putExtra(EXTRA_MUSIC_TIME, DEFAULT_MUSIC_TIME);
                mMusicTimeOn = false;
            }
            else {
                mMusicTimeSwitch.setImageResource(R.drawable.ic_slide_close);
                // Example: turning the time switch on sends 100 under music_time; turning it off
                // again sends 60000.
                mMusicTimeIntent.putExtra(EXTRA_MUSIC_TIME, 100L);
                mMusicTimeOn = true;
            }
            context.sendBroadcast(mMusicTimeIntent);
            ScanSettings.getInstance().setScanMusicTime(mMusicTimeOn);
        }
    };

    private View.OnClickListener mMusicSizeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mMusicSizeOn) {
                mMusicSizeSwitch.setImageResource(R.drawable.ic_slide_open);
                mMusicSizeIntent.putExtra(EXTRA_MUSIC_SIZE, DEFAULT_MUSIC_SIZE);
                mMusicSizeOn = false;
            }
            else {
                mMusicSizeSwitch.setImageResource(R.drawable.ic_slide_close);
                mMusicSizeIntent.putExtra(EXTRA_MUSIC_SIZE, 0L);
                mMusicSizeOn = true;
            }
            context.sendBroadcast(mMusicSizeIntent);
            ScanSettings.getInstance().setScanMusicSize(mMusicSizeOn);
        }
    };

    /**
     * Reads all three flags first, then sets each icon. It changes no Intent and sends no
     * broadcast, so thresholds go out only when a switch is tapped.
     */
    private void initSwitchState() {
        mMusicTimeOn = ScanSettings.getInstance().isScanMusicTime();
        mMusicSizeOn = ScanSettings.getInstance().isScanMusicSize();
        mPhotoSizeOn = ScanSettings.getInstance().isScanPhotoSize();

        if (mPhotoSizeOn) {
            mPhotoSizeSwitch.setImageResource(R.drawable.ic_slide_close);
        }
        else {
            mPhotoSizeSwitch.setImageResource(R.drawable.ic_slide_open);
        }

        if (mMusicSizeOn) {
            mMusicSizeSwitch.setImageResource(R.drawable.ic_slide_close);
        }
        else {
            mMusicSizeSwitch.setImageResource(R.drawable.ic_slide_open);
        }

        if (mMusicTimeOn) {
            mMusicTimeSwitch.setImageResource(R.drawable.ic_slide_close);
        }
        else {
            mMusicTimeSwitch.setImageResource(R.drawable.ic_slide_open);
        }
    }

    private void bindListeners() {
        mBackImageView.setOnClickListener(mBackClickListener);
        mMusicTimeSwitch.setOnClickListener(mMusicTimeClickListener);
        mPhotoSizeSwitch.setOnClickListener(mPhotoSizeClickListener);
        mMusicSizeSwitch.setOnClickListener(mMusicSizeClickListener);
    }

    @Override
    protected void initViews() {
        mMusicTimeIntent = new Intent(SCAN_MUSIC_TIME_ACTION);
        mMusicSizeIntent = new Intent(SCAN_MUSIC_SIZE_ACTION);
        mPhotoSizeIntent = new Intent(SCAN_PHOTO_ACTION);
    }

    @Override
    protected void initData() {
        initSwitchState();
        bindListeners();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_scan;
    }
}
