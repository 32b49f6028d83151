// Stand-in for the DLNA control-point library (com.lebodlna.dlna.service) the cast SDK uses: a small UPnP control point.
package com.lebodlna.dlna.service;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** Control point: finds MediaRenderers and drives AVTransport / RenderingControl. */
public class DMCService {
    public static class DlnaDeviceEx {
        public DlnaDevice mDLNAMediaDevice;
    }

    private final List<DlnaDeviceEx> renderers = new ArrayList<DlnaDeviceEx>();

    public DMCService(Context context) {
    }

    public int start_dmc_service(IDmcCallback callback) {
        return 0;
    }

    public int stop_dmc_service() {
        return 0;
    }

    public List<DlnaDeviceEx> getDmrDeviceList() {
        return new ArrayList<DlnaDeviceEx>(renderers);
    }

    public int setAVTransportURI(String udn, int instance, String uri, String metaData) {
        return -1;
    }

    public int play(String udn, int instance, String speed) {
        return -1;
    }

    public int pause(String udn, int instance) {
        return -1;
    }

    public int stop(String udn, int instance) {
        return -1;
    }

    public int seek(String udn, int instance, String unit, String target) {
        return -1;
    }

    public PositionInfo getPositionInfo(String udn, int instance) {
        return null;
    }

    public TransportInfo getTransportInfo(String udn, int instance) {
        return null;
    }

    public int getVolume(String udn, int instance, String channel) {
        return -1;
    }

    public int setVolume(String udn, int instance, String channel, int volume) {
        return -1;
    }
}
