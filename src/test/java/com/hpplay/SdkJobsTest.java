/*
 * Runs the cast SDK's jobs end to end against a Receiver listening on loopback, with TvRig
 * supplying the app, the device description, and the result and event queues. Each test starts the
 * receiver and drives one job through HpplayLinkControl, LeLinkConnection or the discovery
 * classes. It then checks both what the SDK reported and which requests reached the receiver.
 * Output from discovery and connection callbacks collects in seen, and serve() starts one local
 * file server on first use for configs, photos and text. tearDown closes the rig and stops that
 * server after every test.
 */
package com.hpplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Handler;
import android.util.Base64;

import com.home.projection.R;
import com.home.projection.testing.Loopers;
import com.hpplay.airplay.AirplayController;
import com.hpplay.mirr.ShadowSocketParcelFileDescriptor;
import com.hpplay.bean.CastDeviceInfo;
import com.hpplay.bean.MediaStateInfo;
import com.hpplay.bean.WebPushInfo;
import com.hpplay.bean.YPHDAd;
import com.hpplay.callback.CastDeviceServiceCallback;
import com.hpplay.device.DLNACastDevice;
import com.hpplay.device.HpplayCastDevice;
import com.hpplay.device.NetworkStateService;
import com.hpplay.link.HpplayLinkControl;
import com.hpplay.link.LeLinkConnection;
import com.hpplay.utils.AppListManager;
import com.hpplay.utils.DeviceUtils;
import com.hpplay.utils.HttpUtil;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import fi.iki.elonen.SimpleWebServer;
import standin.FileServer;
import standin.Receiver;

/** Each SDK job from its start, behind the key check, against the receiver stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSocketParcelFileDescriptor.class)
public class SdkJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private TvRig rig;
    private Receiver tv;
    private SimpleWebServer files;
    /**
     * Callbacks append here from SDK threads while the test reads it; a copy-on-write list lets
     * the test iterate or print it during those appends.
     */
    private final List<Object> seen = new CopyOnWriteArrayList<>();
    /**
     * Discovery listener shared by the tests: each device list is stored as its string, and
     * onNoneCastDeviceService as the string none.
     */
    private final CastDeviceServiceCallback list = new CastDeviceServiceCallback() {
        public void onCastDeviceServiceAvailable(List<CastDeviceInfo> devices) { seen.add(devices.toString()); }
        public void onNoneCastDeviceService() { seen.add("none"); }
    };

    @Before
    public void setUp() throws Exception {
        rig = new TvRig();
        tv = rig.tv;
    }

    @After
    public void tearDown() {
        rig.close();
        // The file server exists only if the test called serve, hence the null check.
        if (files != null) files.stop();
    }

    /** Serves one file from the backends' stand-in; returns its URL. */
    private String serve(String name, String text) throws Exception {
        // Writes the text as UTF-8 into the rule's temporary folder, which the file server uses as
        // its root.
        Files.write(new File(tmp.getRoot(), name).toPath(), text.getBytes("UTF-8"));
        // The server starts once on a free port (0), and later calls reuse it, so several files
        // share one base URL.
        if (files == null) files = FileServer.start(tmp.getRoot(), 0);
        return "http://127.0.0.1:" + files.getListeningPort() + "/" + name;
    }

    private CastDeviceInfo named(List<CastDeviceInfo> devices) {
        // Iterates a copy, since discovery threads may change the list during the scan; returns
        // the first device named like the receiver, or null.
        for (CastDeviceInfo d : new java.util.ArrayList<>(devices)) {
            if (tv.name.equals(d.getHpplayLinkName())) return d;
        }
        return null;
    }

    @Test
    public void job01InitKeepsGatedCallsShut() throws Exception {
        // The served config lists this build's fingerprint; after init reads it, the test expects
        // forceMode to turn true, so forceMode is reset to false first.
        System.setProperty("hpplay.config.url", serve("andconf", "{\"data\":[{\"kv\":\"" + Build.FINGERPRINT + "\"}]}"));
        ReflectionHelpers.setStaticField(DeviceUtils.class, "forceMode", false);
        tv.start();
        HpplayLinkControl sdk = HpplayLinkControl.getInstance();
        sdk.initHpplayLink(rig.app, rig.app.getString(R.string.hpplay_app_key));
        // idleUntil gives up silently after 5 s, so the assertion below is what reports a config
        // that never arrived.
        Loopers.idleUntil(() -> ReflectionHelpers.getStaticField(DeviceUtils.class, "forceMode"));
        assertEquals(true, ReflectionHelpers.getStaticField(DeviceUtils.class, "forceMode"));
        assertTrue(new File(rig.app.getFilesDir().getParent(), "libs/libaudioread.so").exists());
        // getContext stays null after init, and every call below must then do nothing.
        assertNull(sdk.getContext());
        sdk.castConnectDevice(rig.device(), rig.state);
        sdk.castStartMediaPlay(rig.result, 1, "http://127.0.0.1/v.mp4", HpplayLinkControl.PUSH_VIDEO);
        sdk.castServiceDiscovery(rig.app, list);
        // The pause and the main-looper run give any background work time to post results before
        // the emptiness checks.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(rig.results.isEmpty());
        assertFalse(sdk.isConnect());
        assertNull(sdk.getBrowseDeviceList());
        // Neither the receiver nor any callback may have heard from the SDK.
        assertTrue(tv.requests().isEmpty() && seen.isEmpty() && rig.events.isEmpty());
    }

    @Test
    public void job02DiscoverReceiverAndRenderer() throws Exception {
        // With mDNS on and the DLNA renderer using the same name, the receiver can be found by
        // both discovery paths.
        tv.mdns = true;
        tv.dlnaName = tv.name;
        tv.start();
        HpplayCastDevice browser = new HpplayCastDevice(rig.app, list);
        browser.startBrowse();
        try {
            // Waits up to 20 s for the receiver to appear in the remote list before the renderer
            // search starts.
            TvRig.until(() -> named(AppListManager.getInstance().getRemoteDevices()) != null, 20000);
            // the browse start clears the shown list: renderers found before it would be dropped
            DLNACastDevice.getInstance().startDMCService(rig.app);
            TvRig.until(() -> seen.toString().contains(tv.name), 10000);
            CastDeviceInfo found = named(AppListManager.getInstance().getRemoteDevices());
            assertEquals("127.0.0.2", found.getDeviceIp());
            assertEquals(tv.lelinkPort, found.getLelinkPort());
            // Discovery must also broadcast the checkdevicelist action.
            assertTrue(shadowOf(rig.app).getBroadcastIntents().stream()
                    .anyMatch(i -> "com.hpplaysdk.happycast.checkdevicelist".equals(i.getAction())));
            // The renderer found over DLNA is attached to the same cast-device entry.
            assertNotNull(named(AppListManager.getInstance().getCastDevices()).getDLNADevice());
            assertTrue(seen.toString().contains(tv.name));
        } finally {
            // Both searches are stopped even when an assertion fails, so the next test starts with
            // no discovery running.
            DLNACastDevice.getInstance().stopDMCService();
            browser.stopBrowse();
        }
    }

    @Test
    public void job03ConnectAndDisconnect() throws Exception {
        tv.start();
        // The stop under flag 1 is the first command over the new connection; its true result,
        // together with the /server-info and /reverse requests, shows the connection was set up.
        rig.connect().stopPlay(rig.result, 1);
        assertTrue(rig.awaitEvent("connected"));
        assertEquals(true, rig.await(1));
        assertNotNull(tv.await("/server-info", 2000));
        assertNotNull(tv.await("/reverse", 2000));
        // Stopping the receiver must surface as a disconnect event.
        tv.stop();
        assertTrue(rig.awaitEvent("disconnect"));
    }

    @Test
    public void job04PushVideoAndSongNextAndStop() throws Exception {
        tv.start();
        LeLinkConnection link = rig.connect();
        // 30 is the start position in seconds; the receiver gets it as the Start-Position
        // parameter of /play.
        link.playVideo(rig.result, 1, "http://127.0.0.1/v.mp4", 30);
        assertEquals(true, rig.await(1));
        assertEquals("http://127.0.0.1/v.mp4", tv.mediaUrl);
        assertEquals("30", tv.await("/play", 1000).params.get("Start-Position"));
        // A second push on the same connection replaces the media URL.
        link.playMusic(rig.result, 2, "http://127.0.0.1/s.mp3", 5);
        assertEquals(true, rig.await(2));
        assertEquals("http://127.0.0.1/s.mp3", tv.mediaUrl);
        // Each call uses its own flag, so rig.await picks up exactly that call's result.
        link.sendVideoInfo(rig.result, 3, "{\"next\":1}", "next-id");
        assertEquals(true, rig.await(3));
        link.stopPlay(rig.result, 4);
        assertEquals(true, rig.await(4));
        assertEquals("STOPPED", tv.state);
    }

    @Test
    public void job05ControlsAndEncryptedRemote() throws Exception {
        // Every control below runs with the receiver in encrypted mode.
        tv.encrypted = true;
        tv.start();
        LeLinkConnection link = rig.connect();
        link.playVideo(rig.result, 1, "http://127.0.0.1/v.mp4", 0);
        assertEquals(true, rig.await(1));
        link.setPlayPause(rig.result, 2, false);
        assertEquals(true, rig.await(2));
        assertEquals("PAUSED_PLAYBACK", tv.state);
        // seekTo takes seconds: 42 becomes a position of at least 42000 ms.
        link.seekTo(rig.result, 3, 42);
        assertEquals(true, rig.await(3));
        assertTrue(tv.positionMs() >= 42000);
        link.setVolume(rig.result, 4, 30);
        assertEquals(true, rig.await(4));
        // setVolume 30 followed by one step up gives 35, so a step is 5.
        link.adjustVolume(rig.result, 5, true);
        assertEquals(true, rig.await(5));
        assertEquals(35, tv.volume);
        link.setBackgroundPlay(rig.result, 6, true);
        assertEquals(true, rig.await(6));
        link.sendRemoteControl(rig.result, 7, "{\"keycode\":19}");
        assertEquals(true, rig.await(7));
        // The key JSON travels in the Content-Location parameter, and the body must not contain
        // it.
        Receiver.Request key = tv.await("/remote_control_str", 1000);
        assertEquals("{\"keycode\":19}", key.params.get("Content-Location"));
        assertFalse(key.body.contains("keycode"));
    }

    @Test
    public void job06EventsReachCallbacks() throws Exception {
        tv.encrypted = true;
        tv.start();
        LeLinkConnection link = rig.connect();
        link.playVideo(rig.result, 1, "http://127.0.0.1/v.mp4", 0);
        assertEquals(true, rig.await(1));
        assertTrue(rig.awaitEvent("connected"));
        // Listeners are set after the connection is up; each output lands in seen, so the order of
        // the pushes below is the order of its entries.
        link.setCastDeviceCallback(info -> seen.add(info));
        link.setTransportCallback(text -> seen.add("transport " + text));
        link.setNetWarningCallback(text -> seen.add("net " + text));
        link.setYPHDAdCallback(new com.hpplay.callback.YPHDAdCallBack() {
            public void onYPHDAdCallback(YPHDAd ad) { seen.add(ad); }
            public void onYPHDAdActionCallBack(String text) { seen.add("action"); }
        });
        // The receiver pushes state playing, duration 600 and position 10, which arrive as one
        // MediaStateInfo.
        assertTrue(tv.pushEvent("playing", 600, 10));
        // Each wait is for exactly one more entry, so an extra callback would break the index
        // checks.
        Loopers.idleUntil(() -> seen.size() == 1);
        MediaStateInfo state = (MediaStateInfo) seen.get(0);
        assertEquals("playing", state.getState());
        assertEquals(600, state.getDuration());
        assertEquals(10, state.getPosition());
        tv.pushTransportData("hello");
        Loopers.idleUntil(() -> seen.size() == 2);
        assertEquals("transport hello", seen.get(1));
        // A netAlarm plist with rtt 300 reaches the warning listener as the text rtt=300.
        tv.push("lelink", "/netAlarm", "netAlarm", "<plist><dict><key>rtt</key><integer>300</integer></dict></plist>");
        Loopers.idleUntil(() -> seen.size() == 3);
        assertEquals("net rtt=300", seen.get(2));
        // The ad payload's data field is itself JSON, and its yphdswitch value of 1 must come
        // through on the parsed YPHDAd.
        tv.push("lelink", "/HdAdTransportData", "HdAdTransportData", "{\"data\":\"{\\\"yphdswitch\\\":\\\"1\\\"}\"}");
        Loopers.idleUntil(() -> seen.size() == 4);
        assertEquals("1", ((YPHDAd) seen.get(3)).getYphdswitch());
        // an event without its dict, an ad message without its body: dropped, the channel stays
        tv.push("lelink", "/event", "event", "<plist/>");
        Thread.sleep(200);
        tv.push("lelink", "/HdAdTransportData", "HdAdTransportData", null);
        Thread.sleep(200);
        // This event must arrive as entry five, which shows the two bad messages added nothing to
        // seen.
        assertTrue(tv.pushEvent("paused", 600, 20));
        Loopers.idleUntil(() -> seen.size() == 5);
        assertEquals("paused", ((MediaStateInfo) seen.get(4)).getState());
    }

    @Test
    public void job07Danmaku() throws Exception {
        tv.start();
        LeLinkConnection link = rig.connect();
        WebPushInfo one = new WebPushInfo();
        one.setContent("你好");
        // The colour ff0000 goes out with full alpha added, as the signed int of 0xffff0000, which
        // is -65536.
        one.setFontColor("ff0000");
        // Alpha 300 is sent as 255, the top of a byte's range.
        link.setDanmuAlpha(rig.result, 1, 300);
        link.setDanmuFontSize(rig.result, 2, 20);
        // Results are matched by flag, so waiting for 1 and then 2 works whichever answer arrives
        // first.
        assertEquals(true, rig.await(1));
        assertEquals(true, rig.await(2));
        link.sendDanmu(rig.result, 3, one, 0);
        assertEquals(true, rig.await(3));
        // The live list sends both entries, which are read back below as a data array of length 2.
        link.sendSelfDanmuList(rig.result, 4, Arrays.asList(one, one), 1);
        assertEquals(true, rig.await(4));
        link.setDanmuShow(rig.result, 5, false);
        link.setDanmuPause(rig.result, 6, false);
        link.setDanmuSpeed(rig.result, 7, 1.5f);
        link.setDanmuMaxLines(rig.result, 8, 3);
        link.setDanmuOverlap(rig.result, 9, true);
        link.setDanmuBottom(rig.result, 10, true);
        for (int flag = 5; flag <= 10; flag++) assertEquals(true, rig.await(flag));
        String body = tv.await("/app_danmu_sendtext", 1000).body;
        assertTrue(body, body.contains("\"content\":\"你好\"") && body.contains("\"aplha\":255")
                && body.contains("\"fontsize\":20") && body.contains("\"fontcolor\":" + 0xffff0000));
        org.json.JSONArray live = new org.json.JSONObject(tv.await("/app_danmu_sendtextlive", 1000).body).getJSONArray("data");
        assertEquals(2, live.length());
        assertEquals(0xffff0000, live.getJSONObject(1).getInt("fontcolor"));
        for (String p : new String[]{"hide", "pause", "speed", "maxlines", "overtext", "isbottom"}) {
            assertNotNull(p, tv.await("/app_danmu_" + p, 1000));
        }
        // The speed goes out as the string 1.5 inside the JSON body.
        assertEquals("{\"speed\":\"1.5\"}", tv.await("/app_danmu_speed", 1000).body);
    }

    @Test
    public void job08AdAndWatermark() throws Exception {
        tv.start();
        LeLinkConnection link = rig.connect();
        link.requestAd(rig.result, 1);
        assertEquals(true, rig.await(1));
        link.sendAdPassway(rig.result, 2, "{\"action\":\"click\"}");
        assertEquals(true, rig.await(2));
        // The passway text reaches the receiver unchanged as the request body.
        assertEquals("{\"action\":\"click\"}", tv.await("/adhdpassway", 1000).body);
        link.setWatermark(rig.result, 3, HpplayLinkControl.WATERMARK_RIGHT);
        assertEquals(true, rig.await(3));
        // WATERMARK_RIGHT is sent as location 1.
        assertEquals("Watermark-Location: 1", tv.await("/setwatermark", 1000).body);
    }

    @Test
    public void job09PhotoPushStopQuit() throws Exception {
        tv.start();
        // The photo is served by the local file server, and the receiver's stored photo bytes must
        // equal that file.
        String url = serve("p.jpg", "JPEG bytes");
        AirplayController photos = new AirplayController(rig.device());
        assertTrue(photos.showPhotoUrl(url));
        assertEquals("JPEG bytes", new String(tv.photo, "UTF-8"));
        assertEquals("PLAYING", tv.state);
        // Stopping sends /stop, and release then leaves the receiver in STOPPED.
        assertTrue(photos.stopPlayback());
        assertNotNull(tv.await("/stop", 1000));
        photos.release();
        assertEquals("STOPPED", tv.state);
    }

    @Test
    public void job10ScreenCodeRetry() throws Exception {
        // The rig is given 4321, the code the receiver is set to demand; the push then gets one
        // refused answer and one accepted one.
        rig.screenCodes("4321");
        tv.screenCode = "4321";
        tv.start();
        rig.connect().playVideo(rig.result, 1, "http://127.0.0.1/v.mp4", 30);
        // the refused try and the retry answer under the same flag, in no fixed order
        assertEquals(new HashSet<>(Arrays.asList(false, true)), new HashSet<>(Arrays.asList(rig.await(1), rig.await(1))));
        assertEquals("http://127.0.0.1/v.mp4", tv.mediaUrl);
        // The retried push keeps its 30 s start, checked within 2000 ms of 30000.
        assertEquals(30000, tv.positionMs(), 2000);
    }

    @Test
    public void job11ReceiverAppsAndOneKeyInstall() throws Exception {
        // The app list names standin.receiver at version 2, with an icon and a download URL that
        // the install request must carry.
        System.setProperty("hpplay.apps.url", serve("apps", "{\"list\":[{\"package_name\":\"standin.receiver\","
                + "\"url\":\"http://127.0.0.1/r.apk\",\"activity\":\"a\",\"version_code\":2,\"package_icon\":\"r.png\",\"type\":-1}]}"));
        tv.channel = "TV";
        tv.start();
        CastDeviceInfo device = rig.device();
        // With channel TV and device version 40 set, connecting must send the install request
        // without any further call.
        device.setVersion(40);
        LeLinkConnection.getInstance().castConnectDevice(rig.app, device, rig.state);
        Receiver.Request install = tv.await("/www.castvendor.example/tv/app/Download=", 3000);
        assertNotNull(install);
        // The path carries the APK URL, callback=123, and the icon name in Base64 without line
        // breaks.
        assertTrue(install.path.startsWith("/www.castvendor.example/tv/app/Download=http://127.0.0.1/r.apk&callback=123&apkname="
                + Base64.encodeToString("r.png".getBytes(), Base64.NO_WRAP)));
        // containsApp answers 2 for the listed package, and 1 both for an unknown package and for
        // a part of the listed name.
        assertEquals(2, AppListManager.getInstance().containsApp("standin.receiver", 1));
        assertEquals(1, AppListManager.getInstance().containsApp("other.app", 1));
        assertEquals(1, AppListManager.getInstance().containsApp("standin", 1)); // a part of an installed name
    }

    @Test
    public void job11TextAcrossReadsAndSilentReceiver() throws Exception {
        // 9000 bytes of Chinese text: the 4096-byte reads end inside characters
        String text = new String(new char[3000]).replace('\0', '投');
        String url = serve("long", text);
        // GET and POST must both rebuild the exact text across those split reads.
        assertEquals(text, HttpUtil.httpGet(rig.app, url));
        assertEquals(text, HttpUtil.httpPost(rig.app, url));
        // a receiver that takes the app-list request and never answers: the call gives up
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName(tv.host))) {
            CastDeviceInfo device = rig.device();
            device.setRemotePort(silent.getLocalPort());
            Thread call = new Thread(() -> AppListManager.getInstance().loadDeviceApps(rig.app, device));
            call.start();
            // The call runs on its own thread, so a hang shows as a live thread after 20 s instead
            // of a stuck test.
            call.join(20000);
            assertFalse(call.isAlive());
        }
    }

    @Test
    public void job12DeviceListUpkeep() throws Exception {
        tv.start();
        CastDeviceInfo own = rig.device();
        own.setDeviceIp("127.0.0.1");
        own.setHpplayLinkName("Phone");
        AppListManager.getInstance().getRemoteDevices().addAll(Arrays.asList(rig.device(), own));
        HpplayCastDevice browser = new HpplayCastDevice(rig.app, list);
        // Robolectric builds the service and runs its onCreate and onStartCommand.
        NetworkStateService service = Robolectric.buildService(NetworkStateService.class).create().startCommand(0, 1).get();
        // behind the key check the service registers no receiver: its check is started as checkdevicelist would
        Handler check = ReflectionHelpers.getField(service, "mDeviceHandler");
        check.sendEmptyMessage(68);
        Loopers.idleUntil(() -> !seen.isEmpty());
        assertEquals(1, AppListManager.getInstance().getCastDevices().size());
        assertEquals("127.0.0.2", AppListManager.getInstance().getCastDevices().get(0).getDeviceIp());
        assertTrue(seen.get(0).toString().contains(tv.name));
        browser.releaseBrowse();
    }
}
