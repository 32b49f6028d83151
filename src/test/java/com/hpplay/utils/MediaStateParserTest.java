/*
 * Checks MediaStateParser on small plist dictionaries: which keys map to which MediaStateInfo
 * fields, how failure and completion rewrite state and stoptype, and that a bad number stops
 * parsing while keeping earlier fields.
 */
package com.hpplay.utils;

import static org.junit.Assert.assertEquals;

import com.hpplay.bean.MediaStateInfo;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaStateParserTest {

    /**
     * Wraps the given key/value pairs in a minimal plist document; the complete flag is passed
     * straight through to the parser.
     */
    private static MediaStateInfo parse(String dict, boolean complete) {
        String doc = "<plist><dict>" + dict + "</dict></plist>";
        return MediaStateParser.parseMediaState(new ByteArrayInputStream(doc.getBytes()), complete);
    }

    @Test
    public void receiverStatusIsRead() {
        MediaStateInfo info = parse("<key>category</key><string>video</string>"
                + "<key>sessionID</key><integer>7</integer>"
                + "<key>state</key><string>playing</string>"
                + "<key>Duration</key><integer>120</integer>"
                + "<key>Position</key><integer>33</integer>"
                + "<key>vdnumber</key><integer>4</integer>"
                + "<key>currentvolume</key><integer>40</integer>"
                + "<key>currentno</key><integer>2</integer>", false);
        assertEquals("video", info.getCategory());
        assertEquals(7, info.getSessionID());
        assertEquals("playing", info.getState());
        assertEquals(120, info.getDuration());
        assertEquals(33, info.getPosition());
        // vdnumber is kept as a String, while the other integer keys come back as int.
        assertEquals("4", info.getVdnumber());
        assertEquals(40, info.getCurrentvolume());
        assertEquals(2, info.getCurrno());
    }

    @Test
    public void failureStatesBecomeErrorAndCompletionWins() {
        // The state playfailure_timeout is reported as "error".
        assertEquals("error", parse("<key>state</key><string>playfailure_timeout</string>", false).getState());
        // With complete set to true, the stoptype becomes media_completion even though the
        // document says user.
        MediaStateInfo info = parse("<key>stoptype</key><string>user</string>", true);
        assertEquals("media_completion", info.getStoptype());
    }

    @Test
    public void badNumberKeepsFieldsReadBeforeIt() {
        // Parsing stops at the non-numeric Position. Duration, read before it, survives; state,
        // after it, is never read and stays null.
        MediaStateInfo info = parse("<key>Duration</key><integer>90</integer>"
                + "<key>Position</key><integer>x</integer>"
                + "<key>state</key><string>paused</string>", false);
        assertEquals(90, info.getDuration());
        assertEquals(null, info.getState());
    }
}
