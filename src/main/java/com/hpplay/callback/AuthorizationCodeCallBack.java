package com.hpplay.callback;

public interface AuthorizationCodeCallBack {
    void onAuthorizationCode(String code);
}
