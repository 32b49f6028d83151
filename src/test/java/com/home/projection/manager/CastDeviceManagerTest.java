/*
 * Checks that starting discovery also starts a local HTTP file server: a temporary file is fetched
 * from loopback port 8080 by its absolute path and must come back byte for byte, while the device
 * list stays empty.
 */
package com.home.projection.manager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CastDeviceManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void startServesSongsByPathWhileTheKeyKeepsDiscoveryLocked() throws Exception {
        // The SDK configuration is pointed at port 1 on loopback instead of at a backend.
        System.setProperty("hpplay.config.url", "http://127.0.0.1:1/phoneapi/andconf");
        byte[] song = new byte[3000];
        // Each byte is its index cut to 8 bits, so the 3000 bytes repeat 0..255 and any shifted or
        // dropped chunk fails the compare; for example, index 300 holds 44.
        for (int i = 0; i < song.length; i++) song[i] = (byte) i;
        File file = folder.newFile("song.mp3");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(song);
        }

        CastDeviceManager.startDiscovery(RuntimeEnvironment.getApplication());

        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8080" + file.getAbsolutePath()).openConnection();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) > 0) body.write(buffer, 0, n);
        }
        assertArrayEquals(song, body.toByteArray());
        assertTrue(CastDeviceManager.getInstance().getDevices().isEmpty());
    }
}
