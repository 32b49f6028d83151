// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer): the player manager; releaseAllVideos()
// releases the player that is playing.
package com.shuyu.gsyvideoplayer;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class GSYVideoManager {

    private static StandardGSYVideoPlayer current;

    public static void setCurrent(StandardGSYVideoPlayer player) {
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
