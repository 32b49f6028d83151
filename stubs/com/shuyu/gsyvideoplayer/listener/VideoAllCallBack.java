// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer): the type of the player's event
// callback; the app only ever clears it (passes null).
package com.shuyu.gsyvideoplayer.listener;

public interface VideoAllCallBack {
}
