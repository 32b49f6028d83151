package com.home.projection.manager;

import android.content.Context;
import android.util.Log;

import com.home.projection.R;
import com.hpplay.airplay.http.server.LocalFileServer;
import com.hpplay.bean.CastDeviceInfo;
import com.hpplay.callback.CastDeviceServiceCallback;
import com.hpplay.link.HpplayLinkControl;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The cast SDK entry, the receivers found on the network and the one picked. Starting discovery
 * also starts the phone's media server on 8080, which serves the files it casts by path.
 */
public class CastDeviceManager {
    private static final String TAG = "CastDeviceManager";
    private static final int FILE_SERVER_PORT = 8080;
    private static CastDeviceManager instance;
    private final HpplayLinkControl linkControl = HpplayLinkControl.getInstance();
    private volatile List<CastDeviceInfo> devices = new ArrayList<>();
    private volatile CastDeviceInfo selectedDevice;
    private LocalFileServer fileServer;

    private CastDeviceManager() {
    }

    public static synchronized CastDeviceManager getInstance() {
        if (instance == null) instance = new CastDeviceManager();
        return instance;
    }

    /**
     * Opens the SDK with the app key of the settings (R.string.hpplay_app_key) and browses for
     * receivers; the SDK stays locked, finding none, until that key is the one issued for this app.
     */
    public static void startDiscovery(Context context) {
        getInstance().start(context.getApplicationContext());
    }

    private synchronized void start(Context context) {
        linkControl.initHpplayLink(context, context.getString(R.string.hpplay_app_key));
        startFileServer();
        linkControl.castServiceDiscovery(context, new CastDeviceServiceCallback() {
            @Override
            public void onCastDeviceServiceAvailable(List<CastDeviceInfo> found) {
                devices = new ArrayList<>(found);
            }

            @Override
            public void onNoneCastDeviceService() {
                devices = new ArrayList<>();
            }
        });
    }

    private void startFileServer() {
        if (fileServer != null) return;
        List<File> roots = Collections.singletonList(new File(".").getAbsoluteFile());
        LocalFileServer server = new LocalFileServer(null, FILE_SERVER_PORT, roots, false, null);
        try {
            server.start();
            fileServer = server;
        } catch (IOException e) {
            Log.e(TAG, "file server: " + e.getMessage());
        }
    }

    public HpplayLinkControl getLinkControl() {
        return linkControl;
    }

    /**
     * The receivers of the last discovery report; empty until one arrives.
     */
    public List<CastDeviceInfo> getDevices() {
        return devices;
    }

    public CastDeviceInfo getSelectedDevice() {
        return selectedDevice;
    }

    public void setSelectedDevice(CastDeviceInfo device) {
        selectedDevice = device;
    }
}
