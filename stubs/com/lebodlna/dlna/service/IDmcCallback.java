// Stand-in for the DLNA control-point library (com.lebodlna.dlna.service) the cast SDK uses: a small UPnP control point.
package com.lebodlna.dlna.service;

public interface IDmcCallback {
    void notify_dmr_device_changed(DlnaDevice device);

    void notify_dms_device_changed(DlnaDevice device);
}
