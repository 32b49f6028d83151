package com.hpplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.hpplay.link.LeLinkConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Receiver;

/** Each SDK job from its start, behind the key check, against the receiver stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class SdkJobsTest {
    private TvRig rig;
    private Receiver tv;

    @Before
    public void setUp() throws Exception {
        rig = new TvRig().start();
        tv = rig.tv;
    }

    @After
    public void tearDown() {
        rig.close();
    }

    @Test
    public void job03ConnectAndDisconnect() throws Exception {
        LeLinkConnection link = rig.connect();
        link.stopPlay(rig.result, 1);
        assertTrue(rig.awaitEvent("connected"));
        assertEquals(true, rig.await(1));
        assertNotNull(tv.await("/server-info", 2000));
        assertNotNull(tv.await("/reverse", 2000));
        tv.stop();
        assertTrue(rig.awaitEvent("disconnect"));
    }

    @Test
    public void job04PushVideoAndSongNextAndStop() throws Exception {
        LeLinkConnection link = rig.connect();
        link.playVideo(rig.result, 1, "http://127.0.0.1/v.mp4", 30);
        assertEquals(true, rig.await(1));
        assertEquals("http://127.0.0.1/v.mp4", tv.mediaUrl);
        assertEquals("30", tv.await("/play", 1000).params.get("Start-Position"));
        link.playMusic(rig.result, 2, "http://127.0.0.1/s.mp3", 0);
        assertEquals(true, rig.await(2));
        assertEquals("http://127.0.0.1/s.mp3", tv.mediaUrl);
        link.sendVideoInfo(rig.result, 3, "{\"next\":1}", "next-id");
        assertEquals(true, rig.await(3));
        link.stopPlay(rig.result, 4);
        assertEquals(true, rig.await(4));
        assertEquals("STOPPED", tv.state);
    }
}
