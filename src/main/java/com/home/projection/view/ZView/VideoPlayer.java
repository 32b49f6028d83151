/*
 * Subclasses the GSY standard video player and passes both constructors straight through, so the
 * view can be built in code or inflated from layout XML.
 */
package com.home.projection.view.ZView;

import android.content.Context;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * The play screens' player view (play_parent in fragment_play).
 */
public class VideoPlayer extends StandardGSYVideoPlayer {

    public VideoPlayer(Context context) {
        super(context);
    }

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
