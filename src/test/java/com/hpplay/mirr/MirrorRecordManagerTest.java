package com.hpplay.mirr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Looper;

import com.hpplay.bean.CastDeviceInfo;
import com.hpplay.callback.MirrorStateCallback;
import com.hpplay.link.LeLinkConnection;
import com.hpplay.mirr.mirr.ScreenCastService;
import com.hpplay.utils.DeviceUtils;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.Receiver;

/**
 * Screen mirroring behind the key check (the SDK key stays locked, so HpplayLinkControl gives
 * MirrorRecordManager no context: the test starts the ScreenCastService and hands the projection
 * manager over, the two steps the manager takes past the gate).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSocketParcelFileDescriptor.class)
public class MirrorRecordManagerTest {
    /**
     * Callback events in the order they arrive. Tests compare the whole list, so a missing,
     * repeated or extra event fails them.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Shared by every test in the class, so its RTSP log and busy flag keep their values between
     * tests unless setUp resets them.
     */
    private static Receiver tv;
    private ServiceController<ScreenCastService> service;
    private MirrorRecordManager record;

    @BeforeClass
    public static void startReceiver() throws Exception {
        tv = new Receiver("127.0.0.2", "Standin TV");
        tv.dlnaName = null;
        tv.start();
    }

    @AfterClass
    public static void stopReceiver() {
        tv.stop();
    }

    @Before
    public void setUp() throws Exception {
        // Reset the shared receiver's per-test state. Without this, one test's RTSP log or busy
        // flag would leak into the next test's assertions.
        tv.mirror.rtsp.clear();
        tv.mirror.busy = false;
        CastDeviceInfo device = new CastDeviceInfo();
        device.setDeviceIp(tv.host);
        device.setHpplayLinkName(tv.name);
        device.setDomain("standin-tv.local.");
        device.setChannel(tv.channel);
        device.setVersion(50);
        device.setLelinkPort(tv.lelinkPort);
        device.setRaopPort(tv.raopPort);
        device.setMirrorPort(tv.mirrorPort);
        Application app = RuntimeEnvironment.getApplication();
        LeLinkConnection.getInstance().castConnectDevice(app, device, null);
        service = Robolectric.buildService(ScreenCastService.class).create().startCommand(0, 1);
        DeviceUtils.setProjectionManager((MediaProjectionManager) app.getSystemService(Context.MEDIA_PROJECTION_SERVICE));
        record = new MirrorRecordManager();
        record.openRecord(Robolectric.buildActivity(Activity.class).get(), device, new MirrorStateCallback() {
            @Override
            public void onMirrorStarting() {
                events.add("starting");
            }

            @Override
            public void onMirrorConnected() {
                events.add("connected");
            }

            @Override
            public void onMirrorDisconnected() {
                events.add("disconnected");
            }

            @Override
            public void onMirrorFailed() {
                events.add("failed");
            }
        });
    }

    @After
    public void tearDown() {
        // The first test has already called closeRecord, so this second call must be harmless on a
        // session that is already closed.
        record.closeRecord();
        service.destroy();
        DeviceUtils.setMirrorStateCallback(null);
    }

    /** Waits, running the main looper, until the callback reported the event. */
    private void await(String event) throws InterruptedException {
        // Gives up after 250 rounds of 20 ms, about 5 seconds, without failing; a timeout shows up
        // in the caller's next assertion instead. Idling the main looper each round lets callbacks
        // posted to it run.
        for (int i = 0; i < 250 && !events.contains(event); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void consentStartsSessionToReceiverAndStopEndsIt() throws Exception {
        // Baseline taken first, because the stream counter lives on the shared receiver and is not
        // reset between tests.
        int streams = tv.mirror.streams.get();
        // Request code 1 with RESULT_OK and an empty Intent stands in for the user granting
        // screen-capture consent.
        record.onActivityResult(1, Activity.RESULT_OK, new Intent());
        await("connected");
        assertTrue(DeviceUtils.isMirroring());
        // OPTIONS is the last request in the expected sequence, so waiting for it makes the
        // whole-list comparison below stable.
        assertTrue(tv.mirror.awaitRtsp("OPTIONS", 5000));
        String ip = DeviceUtils.getLocalIp();
        // Expected order: ANNOUNCE, SETUP for audio then video, RECORD, GET_PARAMETER,
        // SET_PARAMETER, OPTIONS. Every path is built from the local IP DeviceUtils reports.
        assertEquals(Arrays.asList("ANNOUNCE rtsp://" + ip + "/11634020164747084845", "SETUP rtsp://" + ip + "/41/audio",
                "SETUP rtsp://" + ip + "/41/video", "RECORD rtsp://" + ip + "/41", "GET_PARAMETER rtsp://" + ip + "/41",
                "SET_PARAMETER rtsp://" + ip + "/41", "OPTIONS *"), tv.mirror.rtsp);
        // The media stream reaches the receiver apart from the RTSP exchange, so the count is
        // polled for up to about 5 seconds.
        for (int i = 0; i < 250 && tv.mirror.streams.get() == streams; i++) {
            Thread.sleep(20);
        }
        assertEquals(streams + 1, tv.mirror.streams.get());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.hpplaysdk.happycast.mirrorsconnected".equals(i.getAction())));

        // Closing must send TEARDOWN, clear the mirroring flag and session, and add exactly one
        // "disconnected" event.
        record.closeRecord();
        assertTrue(tv.mirror.awaitRtsp("TEARDOWN", 5000));
        assertFalse(DeviceUtils.isMirroring());
        assertNull(DeviceUtils.getMirrorSession());
        assertEquals(Arrays.asList("starting", "connected", "disconnected"), events);
    }

    @Test
    public void refusedConsentOrBusyReceiverEndsWithoutMirror() throws Exception {
        // A refused consent ends at once: a single "failed" event after one looper idle, and no
        // RTSP request at all.
        record.onActivityResult(1, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("failed"), events);
        assertNull(DeviceUtils.getMirrorSession());
        assertTrue(tv.mirror.rtsp.isEmpty());

        events.clear();
        // A busy receiver logs only the ANNOUNCE. The callback still goes starting, connected,
        // disconnected, and never reports "failed".
        tv.mirror.busy = true;
        record.onActivityResult(1, Activity.RESULT_OK, new Intent());
        await("disconnected");
        assertFalse(DeviceUtils.isMirroring());
        assertEquals(Arrays.asList("ANNOUNCE rtsp://" + DeviceUtils.getLocalIp() + "/11634020164747084845"), tv.mirror.rtsp);
        assertNull(DeviceUtils.getMirrorSession());
        assertEquals(Arrays.asList("starting", "connected", "disconnected"), events);
    }
}
