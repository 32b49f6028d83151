/*
 * Runs one blocking socket session per thread: run connects with a five-second timeout, sends the
 * reverse request, checks the first reply line, then reads events until the stream ends or running
 * turns false. stopThread may be called from any thread; it clears the flag and closes the shared
 * socket, which ends a blocked read with an exception. run also calls it from finally, so the
 * socket is closed on every exit.
 */
package com.hpplay.airplay;

import com.hpplay.bean.CastDeviceInfo;
import com.hpplay.utils.DeviceUtils;
import com.hpplay.utils.LeLog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The reverse event channel to the receiver's hpplayPort for one play session. It asks for the
 * channel with "POST /reverse" (PTTH upgrade); a "101" reply gives the broadcast airplayreverseok.
 * Then each event the receiver posts ("POST /event", a plist whose "state" is playing, paused,
 * stopped, error or ended) is answered "200 OK" and broadcast as airplay&lt;state&gt;.
 */
class PlaybackThread extends Thread {
    private static final String TAG = "PlaybackThread";
    private static final String ACTION = "com.hpplaysdk.happycast.airplay";
    private static final Pattern STATE = Pattern.compile("<key>state</key>\\s*<string>(\\w+)</string>");

    private final CastDeviceInfo device;
    private final String sessionId;
    private final int type;
    private volatile Socket socket;
    private volatile boolean running = true;

    /** type: 1 media, 2 video, 3 audio. */
    PlaybackThread(CastDeviceInfo device, String sessionId, int type) {
        super(TAG);
        this.device = device;
        this.sessionId = sessionId;
        this.type = type;
    }

    @Override
    public void run() {
        try {
            Socket s = new Socket();
            // Published before connect, so a stop during the connect attempt can still close it.
            socket = s;
            s.connect(new InetSocketAddress(device.getDeviceIp(), device.getHpplayPort()), 5000);
            OutputStream out = s.getOutputStream();
            InputStream in = s.getInputStream();
            out.write(("POST /reverse HTTP/1.1\r\nUpgrade: PTTH/1.0\r\nConnection: Upgrade\r\n"
                    + "X-LeLink-Purpose: event\r\nContent-Length: 0\r\n"
                    + "User-Agent: " + (type == 3 ? "HappyCast/Audio 1.0" : "MediaControl/1.0") + "\r\n"
                    + "X-LeLink-Session-ID: " + sessionId + "\r\n\r\n").getBytes());
            out.flush();
            byte[] buf = new byte[4096];
            int n = in.read(buf);
            // Only the status line is checked, so "HTTP/1.1 101 Switching Protocols" passes; an
            // empty read or any other status ends the thread.
            if (n <= 0 || !new String(buf, 0, n).split("\r\n")[0].contains(" 101")) {
                LeLog.w(TAG, "reverse refused");
                return;
            }
            DeviceUtils.sendBroadcast(ACTION + "reverseok");
            while (running && (n = in.read(buf)) > 0) {
                String text = new String(buf, 0, n);
                // Reads without "/event" get no reply.
                if (!text.contains("/event")) continue;
                out.write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\n\r\n".getBytes());
                out.flush();
                Matcher m = STATE.matcher(text);
                // One read may hold several state keys; each listed state is broadcast in order
                // and other values are dropped.
                while (m.find()) {
                    String state = m.group(1);
                    if (state.equals("playing") || state.equals("paused") || state.equals("stopped")
                            || state.equals("error") || state.equals("ended")) {
                        DeviceUtils.sendBroadcast(ACTION + state);
                    }
                }
            }
        } catch (Exception e) {
            // Errors after stopThread come from its own close and are not logged.
            if (running) LeLog.w(TAG, e);
        } finally {
            stopThread();
        }
    }

    void stopThread() {
        running = false;
        Socket s = socket;
        if (s == null) return;
        try {
            s.close();
        } catch (Exception e) {
            LeLog.w(TAG, e);
        }
    }
}
