package com.hpplay.callback;

public interface ConnectStateCallback {
    void onConnected();
    void onDisConnect();
    void onConnectError();
    void onConnectionBusy();
}
