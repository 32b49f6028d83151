package com.hpplay.callback;

public interface ScreenCodeCallBack {
    void onConnectRefuse(int type);
    void onAuthorizationCode(AuthorizationCodeCallBack callBack);
}
