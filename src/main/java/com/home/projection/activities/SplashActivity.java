/*
 * Shows the launch screen and decides when to move on to MainActivity. initData checks
 * permissions, which leads to sizing the ad area and loading a splash ad, and it also starts
 * loading the move catalogue. When loading reports status 1, a background thread waits on a
 * one-count latch and then opens the main screen. onSplashReady releases the latch, either after a
 * three-second countdown when no ad comes or after the ad is dismissed. canJump tracks whether the
 * screen is in the foreground, so a dismissed ad only leaves while visible and otherwise in the
 * next onResume.
 */
package com.home.projection.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.home.projection.R;
import com.home.projection.base.BaseActivity;
import com.home.projection.callback.StatusCallback;
import com.home.projection.manager.CastDeviceManager;
import com.home.projection.manager.ChannelManager;
import com.home.projection.manager.MoveManager;
import com.home.projection.permission.PermissionHelper;
import com.home.projection.share.WeChatShareHelper;
import com.home.projection.util.ScanSettings;
import com.home.projection.util.screen.ScreenUtil;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.util.concurrent.CountDownLatch;

public class SplashActivity extends BaseActivity {

    @BindView(R.id.main_splash)
    FrameLayout mSplashLayout;
    @BindView(R.id.layout_ad)
    RelativeLayout mAdLayout;
    private SplashAD splashAd;

    private CountDownTimer countDownTimer;

    /**
     * One count shared by the ad or countdown path and the loading path: waitAndJumpToMain blocks
     * on it until onSplashReady counts it down. Further countDown calls at zero have no effect.
     */
    private CountDownLatch readyLatch = new CountDownLatch(1);
    private PermissionHelper permissionHelper;

    // Set while the activity is in the foreground; leaving only happens once it was set
    private boolean canJump = false;

    /**
     * Runs after the helper's request flow grants permissions and continues to the ad, the same as
     * the already-granted path.
     */
    private PermissionHelper.PermissionCallback permissionCallback = new PermissionHelper.PermissionCallback() {
        @Override
        public void onGranted() {
            adjustAdLayout();
        }
    };


    /**
     * Creating the SplashAD is the only step here; no separate show call follows, and results
     * arrive through listener.
     */
    private void showSplashAd(Activity activity, ViewGroup container,
                              final View skipContainer, String appId,
                              String posId, SplashADListener listener, int fetchDelay) {
        splashAd = new SplashAD(activity, container, skipContainer, appId, posId, listener, fetchDelay);
    }

    private SplashADListener adListener = new SplashADListener() {
        @Override
        public void onADClicked() {
            Log.e("SplashActivity","onADClicked");
        }

        @Override
        public void onADDismissed() {
            Log.e("SplashActivity","onADDismissed");
            // Dismissal goes through jumpToMain, which opens the main screen when visible and also
            // releases the latch.
            jumpToMain();
        }

        @Override
        public void onADPresent() {
            Log.e("SplashActivity","onADPresent");
        }

        @Override
        public void onADTick(long millisUntilFinished) {
            Log.e("SplashActivity","onADTick:   " + millisUntilFinished);
        }

        @Override
        public void onNoAD(AdError adError) {
            Log.e("SplashActivity","onNoAD:  " + adError.getErrorCode());
            // Without an ad, the splash stays up for the three-second countdown before the latch
            // is released.
            startCountdown();
        }
    };

    private void requestPermissions(){
        permissionHelper = new PermissionHelper(this);
        permissionHelper.setCallback(permissionCallback);
        // Below Android 6.0 permissions are granted at install time, so the ad loads straight
        // away.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M || permissionHelper.hasPermissions()){
            adjustAdLayout();
        }else{
            permissionHelper.requestPermissions();
        }
    }

    private void adjustAdLayout(){
        // The ad area takes four fifths of the screen height plus 100. With a screen height of
        // 1920 that is 1536 + 100 = 1636.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                ScreenUtil.getScreenHeight(this) * 4 / 5 + 100);
        mAdLayout.setLayoutParams(layoutParams);

        loadSplashAd();
    }

    private void loadSplashAd(){
        // skipContainer is null, so no custom skip view is passed to the ad.
        showSplashAd(this, mAdLayout, null, "YOUR_GDT_APP_ID", "YOUR_GDT_SPLASH_POS_ID", adListener, 0);
    }

    private void startCountdown(){
        // Lasts three seconds and ticks each second. Ticks are ignored and only onFinish releases
        // the latch.
        countDownTimer = new CountDownTimer( 3 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                countDownTimer.cancel();
                onSplashReady();
            }
        }.start();
    }

    private void jumpToMain(){
        // canJump is true only after onResume and before onPause. If it is false, setting it here
        // lets the next onResume perform the jump.
        if(this.canJump){
            MainActivity.start(SplashActivity.this);
            finish();
            // Releases a thread waiting for the splash; it sees the screen finishing.
            onSplashReady();
        }else{
            this.canJump = true;
        }
    }

    @Override
    public void setupLayout() {
        setContentView(R.layout.activity_splash);
        ButterKnife.bind(this);
    }

    @Override
    public void initData() {
        requestPermissions();
        ChannelManager.getInstance().initialize(this);
        ScanSettings.getInstance().init(this);

        WeChatShareHelper.getInstance().init(this);
        CastDeviceManager.startDiscovery(this);

        MoveManager.getInstance().loadMoves(this,new StatusCallback() {
            @Override
            public void onStatus(int status, String desc) {
                // Status 0 is ignored; only status 1 starts the wait for the splash to finish.
                switch(status){
                    case 0:
                        break;
                    case 1:
                        waitAndJumpToMain();
                        break;
                }
            }
        });
    }

    /**
     * Synchronized because the countdown, the ad dismissal path and the waiting logic all reach
     * it. A repeated call is harmless since the count stops at zero.
     */
    public synchronized void onSplashReady(){
        if(this.readyLatch != null) this.readyLatch.countDown();
    }

    public void waitAndJumpToMain(){
        // A separate thread does the wait because await blocks until the ad or countdown ends, and
        // blocking the UI thread would stall the screen.
        Thread thread = new Thread(){
            @Override
            public void run() {
                try {
                    if(readyLatch != null) readyLatch.await();
                } catch (InterruptedException e) {
                    // An interrupt ends the wait early and falls through to the jump.
                    e.printStackTrace();
                }
                // After an ad the main screen was already opened.
                if (SplashActivity.this.isFinishing()) return;
                MainActivity.start(SplashActivity.this);
                SplashActivity.this.finish();
            }
        };
        thread.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // permissionHelper is created in requestPermissions during initData, and results are
        // routed to it from then on.
        permissionHelper.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the flag means an ad dismissed while paused only sets it, and the jump waits
        // for onResume.
        this.canJump = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume only sets the flag. A later resume after a dismissed ad finds it true
        // and jumps.
        if(this.canJump){
            jumpToMain();
        }
        this.canJump = true;
    }
}
