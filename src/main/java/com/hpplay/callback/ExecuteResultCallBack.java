package com.hpplay.callback;

public interface ExecuteResultCallBack {
    void onResultDate(Object data, int flag);
}
