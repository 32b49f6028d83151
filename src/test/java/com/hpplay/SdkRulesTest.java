package com.hpplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.home.projection.testing.Loopers;
import com.hpplay.airplay.AirplayController;
import com.hpplay.bean.CastDeviceInfo;
import com.hpplay.bean.MediaStateInfo;
import com.hpplay.callback.CastDeviceServiceCallback;
import com.hpplay.device.DLNACastDevice;
import com.hpplay.device.HpplayCastDevice;
import com.hpplay.device.NetworkStateService;
import com.hpplay.link.LeLinkConnection;
import com.hpplay.link.ReverseConnection;
import com.hpplay.mirr.ShadowSocketParcelFileDescriptor;
import com.hpplay.utils.AppListManager;
import com.hpplay.utils.DeviceUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import standin.Receiver;

/** The rules and error paths the SDK jobs rest on, against the receiver stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSocketParcelFileDescriptor.class)
public class SdkRulesTest {
    /**
     * Only the address that gets pushed; the tests assert on what the receiver records of it,
     * never on fetching it.
     */
    private static final String URL = "http://127.0.0.1/v.mp4";
    private TvRig rig;
    private Receiver tv;
    /**
     * Copy-on-write because SDK threads add payloads while the test thread polls the size and
     * reads the elements.
     */
    private final List<Object> seen = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The rig resets SDK state but does not start the receiver, so each test sets receiver
        // fields such as refuse, mdns or heartbeatMs first and then calls tv.start().
        rig = new TvRig();
        tv = rig.tv;
    }

    @After
    public void tearDown() {
        // Releases the singleton link's resources and stops the receiver, so that no connection or
        // listening port carries over into the next test.
        rig.close();
    }

    @Test
    public void refusedPushIsReportedToTheHost() throws Exception {
        // Rebuilds the HpplayLinkControl singleton with a callback that answers "0000" and records
        // refusals as "refused <type>". This has to happen before the push so that the SDK holds
        // this callback.
        rig.screenCodes("0000");
        // Set before start so that the receiver refuses the push from its first request.
        tv.refuse = true;
        tv.start();
        rig.connect().playMusic(rig.result, 1, URL, 0);
        assertEquals(false, rig.await(1));
        // A refused media push reports type 1 to the host; the photo refusal further down reports
        // type 2.
        assertTrue(rig.awaitEvent("refused 1"));
        // Still null, so the refused URL never reached the receiver's player state.
        assertNull(tv.mediaUrl);
    }

    @Test
    public void busyReceiverAndUnreachableOneAreReported() throws Exception {
        tv.start();
        // Busy is switched on after start. stopPlay's flag 1 still comes back true, but the state
        // callback gets "busy" instead of "disconnect", and the link ends up not connected.
        tv.setBusy(true);
        rig.connect().stopPlay(rig.result, 1);
        assertEquals(true, rig.await(1));
        assertTrue(rig.awaitEvent("busy"));
        assertFalse(rig.events.contains("disconnect"));
        assertFalse(LeLinkConnection.getInstance().isConnected());

        // Cleared so that the "error" check below can only match this second half of the test.
        rig.events.clear();
        CastDeviceInfo gone = rig.device();
        // Points the command port at the receiver's raop port and then stops the receiver. The
        // connect made by stopPlay finds nothing listening, so flag 2 gets false and the state
        // callback gets "error".
        gone.setLelinkPort(tv.raopPort);
        tv.stop();
        LeLinkConnection link = LeLinkConnection.getInstance();
        link.castConnectDevice(rig.app, gone, rig.state);
        link.stopPlay(rig.result, 2);
        assertEquals(false, rig.await(2));
        assertTrue(rig.events.contains("error"));
    }

    @Test
    public void reverseRequestEndsItsHeadersAndAResetChannelOpensOnce() throws Exception {
        // A bare socket on the receiver's address with backlog 5. The 5 s accept timeout turns a
        // reverse channel that never arrives into a failure instead of a hang.
        try (ServerSocket strict = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.2"))) {
            strict.setSoTimeout(5000);
            CastDeviceInfo device = rig.device();
            device.setLelinkPort(strict.getLocalPort());
            // Opens the reverse channel with session "s1"; the loop below plays the receiver's
            // side twice, once for the channel it resets and once for the channel it accepts.
            ReverseConnection.getInstance().setCastDevice(device, "s1", rig.state);
            // a plain HTTP reader: the request is whole at its blank line; the first channel is reset there
            for (int i = 0; i < 2; i++) {
                Socket s = strict.accept();
                s.setSoTimeout(3000);
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                // The request line must match exactly, method, path and version included.
                assertEquals("POST /reverse HTTP/1.1", in.readLine());
                // Skips header lines up to the blank line. A request sent without that terminator
                // leaves this read blocked until the 3 s socket timeout fails the test.
                while (!in.readLine().isEmpty()) { }
                if (i == 0) {
                    // Linger 0 followed by close sends a reset instead of an orderly close, so the
                    // client sees the first channel torn down and has to open a new one.
                    s.setSoLinger(true, 0);
                    s.close();
                } else {
                    s.getOutputStream().write("HTTP/1.1 101 Switching Protocols\r\nContent-Length: 0\r\n\r\n".getBytes());
                    // After the 101 reply the client must go on with GET /app_scrub over the same
                    // socket.
                    assertEquals("GET /app_scrub HTTP/1.1", in.readLine());
                }
            }
            assertTrue(rig.awaitEvent("connected"));
            // The 200 ms wait gives late callbacks time to arrive. The list must hold exactly one
            // "connected", so a reset that reported a second connect or an error fails here.
            Thread.sleep(200);
            assertEquals(Arrays.asList("connected"), rig.events);
        } finally {
            // In finally so that the singleton reverse connection stops before the next test.
            ReverseConnection.getInstance().release();
        }
    }

    @Test
    public void remoteControlTakesJsonOrKeyTextUpTo4096Chars() throws Exception {
        tv.start();
        LeLinkConnection link = rig.connect();
        // Key text in key=value form is accepted, and the receiver records it in the
        // Content-Location parameter of /remote_control_str.
        link.sendRemoteControl(rig.result, 1, "key=19&action=down");
        assertEquals(true, rig.await(1));
        assertEquals("key=19&action=down", tv.await("/remote_control_str", 1000).params.get("Content-Location"));
        // A bare word, neither JSON nor key=value text, is refused with false.
        link.sendRemoteControl(rig.result, 2, "up");
        StringBuilder big = new StringBuilder("k=");
        while (big.length() <= 4096) big.append('v');
        link.sendRemoteControl(rig.result, 3, big.toString());
        assertEquals(false, rig.await(2));
        assertEquals(false, rig.await(3));
        // Exactly one request reached the receiver, so both refused inputs are stopped before
        // anything is sent.
        assertEquals(1, tv.requests().stream().filter(r -> r.path.equals("/remote_control_str")).count());
    }

    @Test
    public void pushKindsFollowTheReceiverFeatures() {
        CastDeviceInfo device = new CastDeviceInfo();
        LeLinkConnection link = LeLinkConnection.getInstance();
        // The link keeps this same device object, so the later setFeatures calls change its
        // answers without reconnecting. 0x7f gives video but not music, 0x3f (0x7f without 0x40)
        // drops video, and 0xff (0x7f plus 0x80) adds music.
        device.setFeatures(0x7f);
        link.castConnectDevice(rig.app, device, null);
        assertTrue(link.isHasVideoPush());
        assertFalse(link.isHasMusicPush());
        device.setFeatures(0x3f);
        assertFalse(link.isHasVideoPush());
        device.setFeatures(0xff);
        assertTrue(link.isHasMusicPush());
    }

    @Test
    public void eventsOfAnotherPlayAreDroppedAndCompletionMarked() throws Exception {
        tv.heartbeatMs = 0;
        tv.start();
        LeLinkConnection link = rig.connect();
        link.playVideo(rig.result, 1, URL, 0);
        // Once the play push succeeds, the receiver opens the reverse channel, and that is what
        // produces "connected".
        assertEquals(true, rig.await(1));
        assertTrue(rig.awaitEvent("connected"));
        // Registered only after connecting, so only state pushed from here on is collected.
        link.setCastDeviceCallback(info -> seen.add(info));
        assertTrue(tv.heartbeat());
        // the phone answers the heartbeat on the reverse channel: recorded as a reply
        assertEquals("200", tv.await("200", 1000).path);
        // The recorded reply's status line is split like a request line: the version lands in
        // method and the code in path.
        assertEquals("HTTP/1.1", tv.await("200", 1000).method);
        tv.playId = null; // the receiver's pushes name its last play id in a header: none here
        // A push naming another play id must be dropped, while the completion with no id must get
        // through and be marked media_completion.
        tv.pushEvent("another-play", "video", "playing", 600, 1);
        tv.pushEvent(null, "video", "media_completion", 600, 600);
        Loopers.idleUntil(() -> !seen.isEmpty());
        // Waits 100 ms after the first delivery so that a wrongly passed second event would still
        // show up in the size check.
        Thread.sleep(100);
        assertEquals(1, seen.size());
        assertEquals("media_completion", ((MediaStateInfo) seen.get(0)).getStoptype());
    }

    @Test
    public void photoAsksForTheScreenCodeAndReportsRefusal() throws Exception {
        // The host callback's code and the receiver's expected code are both "2468", so the photo
        // pushes pass the code check.
        rig.screenCodes("2468");
        tv.screenCode = "2468";
        tv.start();
        String photo = "http://127.0.0.2:" + tv.remotePort + "/www.castvendor.example/tv/app/SearchInst?callback=1";
        AirplayController photos = new AirplayController(rig.device());
        // The assertion pins the call's return as false even though the receiver still gets the
        // photo asynchronously.
        assertFalse(photos.showPhotoUrl(photo));
        Loopers.idleUntil(() -> tv.photo != null);
        assertNotNull(tv.photo);
        // a photo file: the reply to the /stop sent first is not the photo's answer
        tv.photo = null;
        File jpg = new File(rig.app.getCacheDir(), "p.jpg");
        // Writes a real 8x8 JPEG into the cache directory as the photo file.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(jpg));
        assertFalse(new AirplayController(rig.device()).showPhotoFile(jpg.getPath()));
        Loopers.idleUntil(() -> tv.photo != null);
        assertNotNull(tv.photo);

        // The same controller pushes again to a receiver that now refuses. The host gets "refused
        // 2", and the app sends a connectoccupy broadcast.
        tv.refuse = true;
        photos.showPhotoUrl(photo);
        assertTrue(rig.awaitEvent("refused 2"));
        assertTrue(shadowOf(rig.app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.hpplaysdk.happycast.connectoccupy".equals(i.getAction())));
        photos.release();
    }

    @Test
    public void aSilentReceiverFailsPushesInsteadOfHanging() throws Exception {
        // This socket accepts connections into its backlog but never reads or replies, so each
        // push meets a receiver that stays silent.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.2"))) {
            CastDeviceInfo device = rig.device();
            device.setHpplayPort(silent.getLocalPort());
            AirplayController photos = new AirplayController(device);
            File jpg = new File(rig.app.getCacheDir(), "p.jpg");
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(jpg));
            // A one-slot array lets the worker thread hand back its result; it stays null if the
            // thread never gets that far.
            Boolean[] shown = new Boolean[1];
            Thread push = new Thread(() -> {
                shown[0] = photos.showPhotoFile(jpg.getPath());
                photos.playAudio(URL, null);
            });
            push.start();
            // Both calls run on one thread, which must end within 15 s, and the photo call must
            // return false instead of blocking on the silent socket.
            push.join(15000);
            assertFalse(push.isAlive());
            assertEquals(false, shown[0]);
            photos.release();
        }
    }

    @Test
    public void aLocalSongWithoutExtensionIsServedAndReleaseFreesPort8080() throws Exception {
        // Checked before anything runs, so the final check only applies when 8080 was free to
        // begin with.
        boolean free = portFree();
        tv.start();
        // The file name has no extension, so the local server has to serve the file without
        // knowing its type from the name.
        File song = new File(rig.app.getCacheDir(), "song");
        java.nio.file.Files.write(song.toPath(), "song bytes".getBytes("UTF-8"));
        AirplayController songs = new AirplayController(rig.device());
        // On its own thread because playAudio may block while the receiver works. The session id
        // from the /reverse request's header then names the path the file is served under on 8080.
        new Thread(() -> songs.playAudio(song.getPath(), null)).start();
        String session = tv.await("/reverse", 3000).header("X-LeLink-Session-ID");
        java.util.Scanner body = new java.util.Scanner(new java.net.URL("http://127.0.0.1:8080/" + session).openStream(), "UTF-8");
        // The "\\A" delimiter makes the scanner return the whole stream as one token.
        assertEquals("song bytes", body.useDelimiter("\\A").next());
        songs.release();
        // the app's own server may hold the port in this JVM
        if (free) assertTrue(portFree());
    }

    /**
     * Binding 8080 succeeds only when nothing else holds the port, and try-with-resources releases
     * it again at once.
     */
    private static boolean portFree() {
        try (ServerSocket s = new ServerSocket(8080)) {
            return true;
        } catch (java.io.IOException e) {
            return false;
        }
    }

    @Test
    public void dlnaRendererTakesPushesAndControls() throws Exception {
        // Giving the DLNA renderer the receiver's name lets renderer() find this receiver's entry.
        tv.dlnaName = tv.name;
        // With 600 s, seekTo 50 becomes 600 × 50 / 100 = 300 s, and the Seek below expects exactly
        // that as "00:05:00".
        tv.durationSec = 600;
        tv.start();
        DLNACastDevice dlna = DLNACastDevice.getInstance();
        dlna.startDMCService(rig.app);
        try {
            TvRig.until(() -> renderer() != null, 10000);
            CastDeviceInfo renderer = renderer();
            dlna.switchDMRDevice(renderer, (d, ok) -> rig.events.add("switched " + ok));
            assertTrue(rig.awaitEvent("switched true"));
            LeLinkConnection link = LeLinkConnection.getInstance();
            // Connecting the link to the renderer entry routes the commands through DLNA, and the
            // receiver records each one by its action name.
            link.castConnectDevice(rig.app, renderer, rig.state);
            link.playVideo(rig.result, 1, URL, 30);
            assertNotNull(tv.await("Play", 3000));
            assertEquals(URL, tv.mediaUrl);
            // false means pause here: the renderer's state becomes PAUSED_PLAYBACK.
            link.setPlayPause(rig.result, 2, false);
            assertEquals(true, rig.await(2));
            assertEquals("PAUSED_PLAYBACK", tv.state);
            link.seekTo(rig.result, 3, 50);
            assertEquals("00:05:00", tv.await("Seek", 3000).params.get("Target"));
            link.setVolume(rig.result, 4, 30);
            assertEquals("30", tv.await("SetVolume", 3000).params.get("DesiredVolume"));
            link.stopPlay(rig.result, 5);
            assertEquals(true, rig.await(5));
            assertEquals("STOPPED", tv.state);
        } finally {
            // In finally so the control point stops even when an assertion fails, since its
            // singleton carries into later tests.
            dlna.stopDMCService();
        }
    }

    @Test
    public void dlnaTimesWithAFractionAndCommandsAfterAStop() throws Exception {
        tv.dlnaName = tv.name;
        // The renderer reports times with a ".500" fraction; the duration must still come back as
        // a whole 600 seconds.
        tv.timeFraction = ".500";
        tv.start();
        DLNACastDevice dlna = DLNACastDevice.getInstance();
        dlna.startDMCService(rig.app);
        List<MediaStateInfo> infos = new CopyOnWriteArrayList<>();
        try {
            TvRig.until(() -> renderer() != null, 10000);
            dlna.switchDMRDevice(renderer(), (d, ok) -> rig.events.add("switched " + ok));
            assertTrue(rig.awaitEvent("switched true"));
            dlna.pushDLNAVideo(URL, rig.result, 1);
            dlna.progressControl(50, rig.result, 2);
            assertEquals("00:05:00", tv.await("Seek", 3000).params.get("Target"));
            dlna.getMediaInfo(infos::add);
            TvRig.until(() -> !infos.isEmpty(), 3000);
            assertEquals(600, infos.get(0).getDuration());
            // the control point stopped and started again with the receiver still picked
            dlna.stopDMCService();
            // This push arrives while the control point is stopped. Once it starts again, a second
            // media-info query must still be answered.
            dlna.pushDLNAVideo(URL, rig.result, 3);
            dlna.startDMCService(rig.app);
            dlna.getMediaInfo(infos::add);
            TvRig.until(() -> infos.size() == 2, 3000);
            assertEquals(2, infos.size());
        } finally {
            dlna.stopDMCService();
        }
    }

    private CastDeviceInfo renderer() {
        // Iterates over a copy because discovery threads add entries while this runs. An entry
        // qualifies only if it carries both the receiver's name and a DLNA device.
        for (CastDeviceInfo d : new java.util.ArrayList<>(AppListManager.getInstance().getCastDevices())) {
            if (tv.name.equals(d.getHpplayLinkName()) && d.getDLNADevice() != null) return d;
        }
        return null;
    }

    @Test
    public void deviceCheckDropsPhoneAndUnreachableAndReportsLostCurrentDevice() throws Exception {
        tv.start();
        try (ServerSocket phone = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // Three separate entries built from the receiver's details, changed below into the
            // phone itself, an unreachable TV, and the currently connected device.
            CastDeviceInfo own = rig.device(), dead = rig.device(), current = rig.device();
            own.setHpplayLinkName("Phone");
            own.setDeviceIp("127.0.0.1");
            // "Phone" points at a socket on the phone's own address; the check is expected to drop
            // it from the cast list.
            own.setRaopPort(phone.getLocalPort());
            dead.setHpplayLinkName("Gone TV");
            dead.setRaopPort(tv.raopPort);
            // Once the receiver stops, dead's raop port and current's ports answer nothing.
            tv.stop();
            current.setHpplayLinkName("Gone TV");
            LeLinkConnection.getInstance().castConnectDevice(rig.app, current, rig.state);
            // Marks current as the device in use, so losing it has to come back as "disconnect".
            // The finally block clears it again.
            DeviceUtils.setCastDeviceInfo(current);
            AppListManager.getInstance().getRemoteDevices().addAll(Arrays.asList(own, dead));
            AppListManager.getInstance().getCastDevices().add(own);
            NetworkStateService service = Robolectric.buildService(NetworkStateService.class).create().get();
            // Sends message 68 straight to the service's private handler, so the check runs now
            // instead of on the service's own timing.
            ReflectionHelpers.<Handler>getField(service, "mDeviceHandler").sendEmptyMessage(68);
            assertTrue(rig.awaitEvent("disconnect"));
            // The only cast entry was the phone's, so the check leaves the list empty.
            assertTrue(AppListManager.getInstance().getCastDevices().isEmpty());
        } finally {
            DeviceUtils.setCastDeviceInfo(null);
        }
    }

    @Test
    public void aReceiverBackOnNewPortsReplacesItsEntryAmongOthers() throws Exception {
        // Turns on mDNS adverts, so browsing finds the receiver with its real ports.
        tv.mdns = true;
        tv.start();
        CastDeviceInfo before = rig.device(), a = rig.device(), b = rig.device();
        // The stale entry carries port 1. a and b have their own names and MACs, so the list keeps
        // them beside the receiver.
        before.setLelinkPort(1);
        a.setHpplayLinkName("TV A");
        a.setTvMac("02:00:00:00:00:0a");
        b.setHpplayLinkName("TV B");
        b.setTvMac("02:00:00:00:00:0b");
        AppListManager.getInstance().getRemoteDevices().addAll(Arrays.asList(before, a, b));
        HpplayCastDevice browser = new HpplayCastDevice(rig.app, null);
        browser.startBrowse();
        TvRig.until(() -> new java.util.ArrayList<>(AppListManager.getInstance().getRemoteDevices()).stream()
                .anyMatch(d -> d.getLelinkPort() == tv.lelinkPort && d.getHpplayLinkName().equals(tv.name)), 20000);
        browser.stopBrowse();
        // The stale first entry is gone, and the fresh one is appended after the two others
        // instead of taking back its old slot.
        assertEquals(Arrays.asList(a, b, rig.device()), AppListManager.getInstance().getRemoteDevices());
        // The replacement carries the port from the advert, not the stale 1.
        assertEquals(tv.lelinkPort, AppListManager.getInstance().getRemoteDevices().get(2).getLelinkPort());
    }

    @Test
    public void aNetworkChangeBrowsesAgain() throws Exception {
        // The live list, so the clear below and the later checks act on what the browser fills.
        List<CastDeviceInfo> listed = AppListManager.getInstance().getRemoteDevices();
        HpplayCastDevice browser = browseUntilListed();
        // Emptied so that only a browse started by the rebuild can list the receiver again.
        listed.clear();
        NetworkStateService service = Robolectric.buildService(NetworkStateService.class).create().get();
        ReflectionHelpers.<Handler>getField(service, "mDeviceHandler").sendEmptyMessage(66); // its rebuild after a change
        TvRig.until(() -> listed.contains(rig.device()), 20000);
        TvRig.until(() -> !AppListManager.browsing, 3000); // the replaced responder's end
        // After the old responder ends, browsing has to be back on, carried by the rebuilt browse.
        assertTrue(AppListManager.browsing);
        browser.stopBrowse();
        assertTrue(listed.contains(rig.device()));
    }

    /** The receiver advertised over mDNS, and a browser that has listed it. */
    private HpplayCastDevice browseUntilListed() throws Exception {
        tv.mdns = true;
        tv.start();
        HpplayCastDevice browser = new HpplayCastDevice(rig.app, null);
        browser.startBrowse();
        // Discovery over mDNS takes seconds, so this polls for up to 20 s.
        TvRig.until(() -> AppListManager.getInstance().getRemoteDevices().contains(rig.device()), 20000);
        return browser;
    }

    @Test
    public void aReceiverThatLeavesAndComesBackIsListedAgain() throws Exception {
        List<CastDeviceInfo> listed = AppListManager.getInstance().getRemoteDevices();
        HpplayCastDevice browser = browseUntilListed();
        AppListManager.getInstance().getCastDevices().add(rig.device());
        // The receiver's own JmDNS instance, read by reflection, so its adverts can be withdrawn
        // and posted again.
        JmDNS advert = ReflectionHelpers.getField(tv, "jmdns");
        advert.unregisterAllServices();
        TvRig.until(() -> AppListManager.getInstance().getCastDevices().isEmpty(), 20000); // lost: JmDNS reaps a goodbye within 11 s
        assertTrue(AppListManager.getInstance().getCastDevices().isEmpty());
        // Cleared so that only the new advert can make the receiver show up again.
        listed.clear();
        advert.registerService(ServiceInfo.create(Receiver.TYPE, tv.name, tv.lelinkPort, 0, 0,
                ReflectionHelpers.<byte[]>callInstanceMethod(tv, "txt")));
        TvRig.until(() -> listed.contains(rig.device()), 20000);
        browser.stopBrowse();
        assertTrue(listed.contains(rig.device()));
    }

    @Test
    public void nothingFoundIsReportedAfterTenSeconds() {
        // Only builds the device object with a callback; no browse is started in this test.
        new HpplayCastDevice(rig.app, new CastDeviceServiceCallback() {
            public void onCastDeviceServiceAvailable(List<CastDeviceInfo> devices) { seen.add(devices); }
            public void onNoneCastDeviceService() { seen.add("none"); }
        });
        // Nine seconds of main-looper time pass with no report. One more second brings "none".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertTrue(seen.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("none", seen.get(0));
    }
}
