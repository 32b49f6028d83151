package com.hpplay.callback;

import com.hpplay.bean.YPHDAd;

public interface YPHDAdCallBack {
    void onYPHDAdCallback(YPHDAd ad);
    void onYPHDAdActionCallBack(String action);
}
