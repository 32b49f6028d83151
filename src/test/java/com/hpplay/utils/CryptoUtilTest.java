/*
 * Checks CryptoUtil's hex cipher with the key and IV built by md5. The tests cover a round trip,
 * hex case, null on a wrong key or bad IV, empty text mapping to an empty string, and that key
 * derivation writes neither the secret nor the key to the log.
 */
package com.hpplay.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CryptoUtilTest {
    // the transport key and IV seed the command channel sets after LeLink-ET
    private static final String KEY = CryptoUtil.md5("lebo-keylebocast");
    private static final String IV = CryptoUtil.md5("lebo-ivlebocast");

    @Test
    public void transportCipherRoundTrip() {
        String text = "{\"cmd\":\"volume\",\"value\":30}";
        String hex = CryptoUtil.encrypt(KEY, text, IV);
        // Uppercase hex in whole groups of 32 digits, that is 16-byte blocks.
        assertTrue(hex.matches("([0-9A-F]{32})+"));
        assertEquals(text, CryptoUtil.decrypt(KEY, hex, IV));
        assertEquals(text, CryptoUtil.decrypt(KEY, hex.toLowerCase(), IV));
    }

    @Test
    public void badInputGivesNull() {
        String hex = CryptoUtil.encrypt(KEY, "k=v", IV);
        assertNull(CryptoUtil.decrypt(CryptoUtil.md5("other"), hex, IV));
        // A malformed IV gives null rather than an exception.
        assertNull(CryptoUtil.encrypt(KEY, "k=v", "short-iv"));
        assertEquals("", CryptoUtil.encrypt(KEY, "", IV));
    }

    @Test
    public void keyDerivationLogsNeitherSecretNorKey() {
        // The log is cleared first so only lines written by this md5 call are checked.
        ShadowLog.clear();
        String key = CryptoUtil.md5("lebo-keylebocast");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("lebo-keylebocast") || item.msg.contains(key));
        }
    }
}
