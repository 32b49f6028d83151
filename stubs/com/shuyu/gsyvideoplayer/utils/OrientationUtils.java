// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer): turns the activity between portrait
// (screen type 0) and landscape (1) for a player.
package com.shuyu.gsyvideoplayer.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class OrientationUtils {

    private final Activity activity;
    private final StandardGSYVideoPlayer player;
    /**
     * Here enable only gates resolveByClick; no sensor listener is registered, unlike
     * GSYVideoPlayer, which also turns the screen as the device rotates.
     */
    private boolean enable;
    private int screenType;

    public OrientationUtils(Activity activity, StandardGSYVideoPlayer player) {
        this.activity = activity;
        this.player = player;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setScreenType(int screenType) {
        this.screenType = screenType;
    }

    public int getScreenType() {
        return screenType;
    }

    /** Turns to landscape from portrait and back. */
    public void resolveByClick() {
        if (!enable) {
            return;
        }
        screenType = screenType == 0 ? 1 : 0;
        activity.setRequestedOrientation(screenType == 0
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /** Back to portrait. */
    public void backToProtVideo() {
        if (screenType != 0) {
            screenType = 0;
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public void releaseListener() {
        enable = false;
    }
}
