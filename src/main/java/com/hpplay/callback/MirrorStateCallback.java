package com.hpplay.callback;

public interface MirrorStateCallback {
    void onMirrorStarting();
    void onMirrorConnected();
    void onMirrorDisconnected();
    void onMirrorFailed();
}
