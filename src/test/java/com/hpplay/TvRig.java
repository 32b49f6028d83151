package com.hpplay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.home.projection.testing.Loopers;
import com.hpplay.bean.CastDeviceInfo;
import com.hpplay.callback.AuthorizationCodeCallBack;
import com.hpplay.callback.ConnectStateCallback;
import com.hpplay.callback.ScreenCodeCallBack;
import com.hpplay.callback.ExecuteResultCallBack;
import com.hpplay.device.DLNACastDevice;
import com.hpplay.link.HpplayLinkControl;
import com.hpplay.link.LeLinkConnection;
import com.hpplay.utils.AppListManager;
import com.hpplay.utils.DeviceUtils;
import com.lebodlna.dlna.service.DMCService;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import standin.Receiver;

/** The phone on 127.0.0.1 (Wi-Fi shadow) and the receiver stand-in on 127.0.0.2, with recording callbacks. */
public class TvRig {
    public final Application app = RuntimeEnvironment.getApplication();
    private static final long ID = System.nanoTime() % 100;
    // own name and MAC: the list drops an entry whose MAC another advert on loopback shares
    public final Receiver tv = new Receiver("127.0.0.2", "Standin TV " + ID);
    /** {flag, data} in the order the callbacks came. */
    public final List<Object[]> results = new CopyOnWriteArrayList<>();
    public final List<String> events = new CopyOnWriteArrayList<>();
    public final ExecuteResultCallBack result = (data, flag) -> results.add(new Object[]{flag, data});
    public final ConnectStateCallback state = new ConnectStateCallback() {
        public void onConnected() { events.add("connected"); }
        public void onDisConnect() { events.add("disconnect"); }
        public void onConnectError() { events.add("error"); }
        public void onConnectionBusy() { events.add("busy"); }
    };

    public TvRig() throws Exception {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // process-wide SDK state left by an earlier test's application
        ReflectionHelpers.setStaticField(DeviceUtils.class, "sContext", null);
        DeviceUtils.isOwnPackage(app);
        // the DLNA front of an earlier test: its control point is stopped, its looper thread is gone
        Object front = ReflectionHelpers.getField(DLNACastDevice.getInstance(), "handler");
        DMCService points = front == null ? null : ReflectionHelpers.<DMCService>getField(front, "dlnaService");
        if (points != null) points.stop_dmc_service();
        ReflectionHelpers.setField(DLNACastDevice.getInstance(), "handler", null);
        ReflectionHelpers.setField(DLNACastDevice.getInstance(), "started", false);
        DeviceUtils.setTransportEncrypted(false);
        AppListManager.browsing = false;
        AppListManager.getInstance().getCastDevices().clear();
        AppListManager.getInstance().getRemoteDevices().clear();
        tv.dlnaName = null;
        tv.mdns = false;
        tv.tvMac = String.format("02:00:00:00:%02d:02", ID);
        tv.heartbeatMs = 0;
    }

    public TvRig start() throws Exception {
        tv.start();
        return this;
    }

    /** The receiver as discovery lists it. */
    public CastDeviceInfo device() {
        CastDeviceInfo d = new CastDeviceInfo();
        d.setHpplayLinkName(tv.name);
        d.setDeviceIp(tv.host);
        d.setDomain("standin.local.");
        d.setVersion(50);
        d.setChannel(tv.channel);
        d.setFeatures(tv.features);
        d.setTvMac(tv.tvMac);
        d.setLelinkPort(tv.lelinkPort);
        d.setHpplayPort(tv.hpplayPort);
        d.setRemotePort(tv.remotePort);
        d.setRaopPort(tv.raopPort);
        return d;
    }

    /** Connects the command channel to the receiver (nothing opens before the first command). */
    public LeLinkConnection connect() {
        LeLinkConnection link = LeLinkConnection.getInstance();
        link.castConnectDevice(app, device(), state);
        return link;
    }

    /** The next result for the flag (null after 5 s). */
    public Object await(final int flag) throws InterruptedException {
        final Object[][] hit = new Object[1][];
        Loopers.idleUntil(() -> {
            for (Object[] r : results) {
                if (r[0].equals(flag)) {
                    hit[0] = r;
                    return results.remove(r);
                }
            }
            return false;
        });
        return hit[0] == null ? null : hit[0][1];
    }

    public boolean awaitEvent(final String e) throws InterruptedException {
        Loopers.idleUntil(() -> events.contains(e));
        return events.contains(e);
    }

    /** The host's screen-code callback, given when it builds the SDK: answers the code, records refusals. */
    public void screenCodes(final String code) {
        ReflectionHelpers.setStaticField(HpplayLinkControl.class, "mHpplayLinkControl", null);
        HpplayLinkControl.getInstance(new ScreenCodeCallBack() {
            public void onConnectRefuse(int type) { events.add("refused " + type); }
            public void onAuthorizationCode(AuthorizationCodeCallBack answer) { answer.onAuthorizationCode(code); }
        });
    }

    /** Runs main-looper tasks until the condition holds or ms pass (mDNS discovery takes seconds). */
    public static void until(Loopers.Condition condition, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!condition.met() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    public void close() {
        LeLinkConnection.getInstance().releaseResources();
        tv.stop();
    }
}
