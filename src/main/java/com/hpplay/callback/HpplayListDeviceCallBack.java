package com.hpplay.callback;

import com.hpplay.bean.CastDeviceInfo;

import java.util.List;

public interface HpplayListDeviceCallBack {
    void onHpplayDevice(CastDeviceInfo device, int type);
    void onHpplayDeviceList(List<CastDeviceInfo> devices);
}
