// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer): the player manager; releaseAllVideos()
// releases the player that is playing.
package com.shuyu.gsyvideoplayer;

import com.shuyu.gsyvideoplayer.video.StandardVideoPlayer;

public class GSYVideoManager {

    private static StandardVideoPlayer current;

    public static void setCurrent(StandardVideoPlayer player) {
        if (current != null && current != player) {
            current.release();
        }
        current = player;
    }

    /** Releases the current player. */
    public static void releaseAllVideos() {
        if (current != null) {
            current.release();
            current = null;
        }
    }
}
