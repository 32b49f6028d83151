package com.hpplay.callback;

import com.hpplay.bean.MediaStateInfo;

public interface CastDeviceCallback {
    void onDeviceCallback(MediaStateInfo info);
}
