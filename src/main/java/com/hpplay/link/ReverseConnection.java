/*
 * Keeps one reverse event channel open to a cast receiver over TCP and turns the messages that
 * arrive on it into callbacks. When no open channel exists, setCastDevice or setDeviceCallback
 * runs close, sets state to 1 and calls initSocket inside a NativeRunnable. initSocket connects,
 * posts POST /reverse and reads one reply; sendAppScrub then passes GET /app_scrub to
 * receiveEvents, whose read loop runs in its own NativeRunnable. The socket, both streams, state
 * and connected are shared by the setters, the setup task and the loop, and close resets all of
 * them. Connection outcomes go to the ConnectStateCallback when one is set, and otherwise to
 * DeviceUtils broadcasts.
 */
package com.hpplay.link;

import android.text.TextUtils;

import com.hpplay.bean.CastDeviceInfo;
import com.hpplay.bean.NetWarningCallBack;
import com.hpplay.bean.YPHDAd;
import com.hpplay.callback.CastDeviceCallback;
import com.hpplay.callback.ConnectStateCallback;
import com.hpplay.callback.TransportCallBack;
import com.hpplay.callback.YPHDAdCallBack;
import com.hpplay.mirr.packet.MultiplePacket;
import com.hpplay.mirr.packet.PacketParser;
import com.hpplay.net.NativeRunnable;
import com.hpplay.report.ReportManager;
import com.hpplay.utils.CryptoUtil;
import com.hpplay.utils.DeviceUtils;
import com.hpplay.utils.LeLog;
import com.hpplay.utils.MediaStateParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used as a singleton: getInstance hands out the shared object and release drops it.
 */
public class ReverseConnection {
    private String sessionId;
    private CastDeviceCallback deviceCallback;
    private TransportCallBack transportCallback;
    private YPHDAdCallBack adCallback;
    private NetWarningCallBack netWarningCallback;
    private ConnectStateCallback connectStateCallback;
    private CastDeviceInfo deviceInfo;
    private boolean connected;
    private Socket socket;
    private InputStream inputStream;
    private OutputStream outputStream;
    /**
     * Static, so it outlives release and is seen by any instance that getInstance creates later;
     * only event messages that contain urlID are checked against it.
     */
    private static String playSession;
    private static ReverseConnection instance;
    private static final String logTag = "c";

    /**
     * Synchronized lazy creation. After release sets instance to null, the next call builds a
     * fresh object with no callbacks and state -1.
     */
    public static synchronized ReverseConnection getInstance() {
        if (instance == null) {
            instance = new ReverseConnection();
        }
        return instance;
    }

    /**
     * -1 means closed or stopped and 1 means opening or open. close sets -1, the setters and the
     * reconnect path set 1 before initSocket, and the read loop runs only while the value is above
     * 0.
     */
    private int state = -1;

    /**
     * The body is always {"source":"7","para":"ReturnCode","para_type":"int","para_value":"0"}, 69
     * characters, so sendAppScrub sends Content-Length: 69.
     */
    private String buildReturnCodeJson(String source, String para, String paraType, String paraValue) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("source", "7");
            obj.put("para", "ReturnCode");
            obj.put("para_type", "int");
            obj.put("para_value", "0");
        } catch (JSONException e) {
            LeLog.w(logTag, e);
        }
        return obj.toString();
    }

    /**
     * Makes a single read of at most 2048 bytes, so longer replies are cut short. On IOException
     * it tears down and reconnects, setting state to 1 first, as the setters do before initSocket,
     * and returns null: the reconnect has then opened the channel, or reported its failure.
     */
    private byte[] sendAndRead(byte[] data) {
        byte[] back = new byte[2048];
        try {
            if (outputStream != null)
                outputStream.write(data);

            if (inputStream != null) {
                // The byte count is discarded. The array comes back holding the reply followed by
                // zero padding, and callers only test it for null.
                inputStream.read(back);
                return back;
            }
        } catch (IOException e) {
            LeLog.w(logTag, "----sendData---IOException---");
            close();
            state = 1;
            initSocket();
            LeLog.w(logTag, e);
            return null;
        }
        // Reached when inputStream is null; the zero-filled buffer counts as a reply, so
        // initSocket carries on.
        return back;
    }

    // Sends the request, then answers heartbeats and dispatches incoming events until the channel closes.
    // The loop keeps to the streams of the socket it started on: once a reconnect has replaced them, it
    // ends without reading, closing or reporting anything of the new socket.
    private void receiveEvents(final StringBuffer request) {
        // Copies of the fields at start. close sets the fields to null and a reconnect replaces
        // them, so comparing these copies with the fields shows whether this loop still owns the
        // channel.
        final InputStream in = inputStream;
        final OutputStream out = outputStream;
        new NativeRunnable(null, 0) {

            @Override
            public Object doInBackground() {
                // Matches the 16 KB receive buffer set in initSocket. A longer message arrives
                // over several reads, and each piece is matched on its own.
                byte[] buf = new byte[16 * 1024];
                try {
                    LeLog.d(logTag, (in == null) + "-------~~~");
                    if (out != null)
                        out.write(request.toString().getBytes());
                    // Set only after the request write succeeds. If that write throws, connected
                    // is still false from the earlier close, so the finally block closes without
                    // reporting a disconnect.
                    state = 1;
                    connected = true;
                    StringBuffer strBuffer = new StringBuffer();
                    // Reply written for each heartbeat message. It echoes the upgrade headers and
                    // the session id, and names the channel and version.
                    strBuffer.append("HTTP/1.1 200 OK\r\n");
                    strBuffer.append("Upgrade: PTTH/1.0\r\n");
                    strBuffer.append("Connection: Upgrade\r\n");
                    strBuffer.append("X-LeLink-Purpose: event\r\n");
                    strBuffer.append("Content-Length: 0\r\n");
                    strBuffer.append("User-Agent: HappyCast3,1\r\n");
                    strBuffer.append("X-LeLink-Session-ID: " + sessionId + "\r\n");

                    try {
                        strBuffer.append("Mobile-Devices-Channel: lebocast\r\n");
                        strBuffer.append("Mobile-Devices-Version: 2.6.1\r\n");
                    } catch (Exception e) {
                        LeLog.w(logTag, e);
                    }
                    strBuffer.append("\r\n");
                    while (true) {
                        if (state > 0 && in == inputStream) {
                            // Zeroing before each read is what lets trim remove the unused tail.
                            // trim strips every char up to U+0020, so a 30-byte message leaves
                            // 16354 zero chars that are all removed.
                            Arrays.fill(buf, (byte) 0);
                            if (in == null)
                                continue;
                            in.read(buf);

                            String str = new String(buf).trim();
                            // End of stream leaves the buffer all zeros and gives "". None of the
                            // checks below match it, the next pass of the loop breaks on state -1,
                            // and the finally block reports a disconnect if the channel was
                            // connected.
                            if ("".equals(str)) {
                                state = -1;

                            }

                            // Only the first matching branch runs, so order matters:
                            // "TransportData" is also contained in "HdAdTransportData", which is
                            // why the ad branch is tested before it.
                            if (str.contains("heartbat")) {
                                if (out != null) {
                                    out.write(strBuffer.toString().getBytes());
                                    out.flush();
                                }
                            } else if (str.contains("/event")) {
                                if (str.contains("urlID")) {
                                    // A null playSession drops every event that carries urlID;
                                    // other events are delivered without a session check.
                                    if (playSession != null && str.contains(playSession)) {
                                        if (deviceCallback != null && str.contains("<dict>\r\n")) {
                                            // A message without a "<dict>\r\n" section is dropped.
                                            // The text between it and "</dict>\r\n" goes to
                                            // MediaStateParser, and the flag is true when that
                                            // text mentions media_completion.
                                            String[] statusStr = str.split("<dict>\r\n")[1].split("</dict>\r\n");
                                            if (statusStr[0] != null && statusStr[0].contains("media_completion")) {
                                                deviceCallback.onDeviceCallback(MediaStateParser.parseMediaState(new ByteArrayInputStream(statusStr[0].getBytes()), true));
                                            } else {
                                                deviceCallback.onDeviceCallback(MediaStateParser.parseMediaState(new ByteArrayInputStream(statusStr[0].getBytes()), false));
                                            }
                                        }
                                    }
                                } else {
                                    if (deviceCallback != null && str.contains("<dict>\r\n")) {
                                        String[] statusStr = str.split("<dict>\r\n")[1].split("</dict>\r\n");
                                        if (statusStr[0] != null && statusStr[0].contains("media_completion")) {
                                            deviceCallback.onDeviceCallback(MediaStateParser.parseMediaState(new ByteArrayInputStream(statusStr[0].getBytes()), true));
                                        } else {
                                            deviceCallback.onDeviceCallback(MediaStateParser.parseMediaState(new ByteArrayInputStream(statusStr[0].getBytes()), false));
                                        }
                                    }
                                }
                            } else if (str.contains("occupy")) {
                                state = -1;
                                LeLog.d(logTag, "~~~~~~HPPLAY_LINK_DISCONNECT~~~~~~~3");
                                try {
                                    if (connectStateCallback != null) {
                                        connectStateCallback.onConnectionBusy();
                                    } else {
                                        // With no ConnectStateCallback, the close broadcast
                                        // carries 3 as its extra value.
                                        DeviceUtils.sendBroadcast("com.hpplay.revers.link.close", 3);
                                    }
                                } catch (Exception e) {
                                    LeLog.w(logTag, e);
                                }
                                close();
                                break;
                            } else if (str.contains("HdAdTransportData")) {
                                LeLog.i(logTag, "HdAdTransportData=" + str);
                                String data = null;
                                try {
                                    // The body after the first blank line is JSON whose "data"
                                    // string holds a second JSON object with the ad fields. A
                                    // missing blank line or bad JSON is caught and logged, and no
                                    // callback fires.
                                    data = str.split("\r\n\r\n")[1];
                                    data = new JSONObject(
                                            data).optString(
                                            "data");
                                    JSONObject jsonObject = new JSONObject(data);
                                    YPHDAd ypDAd = new YPHDAd();
                                    ypDAd.setYphdswitch(jsonObject
                                            .optString("yphdswitch"));
                                    ypDAd.setAdHdType(jsonObject.optString("adHdType"));
                                    ypDAd.setAdHdSource(jsonObject
                                            .optString("adHdSource"));
                                    ypDAd.setPlayId(jsonObject
                                            .optString("playId"));
                                    if (adCallback != null && ypDAd != null) {
                                        adCallback.onYPHDAdCallback(ypDAd);
                                    }
                                } catch (Exception e) {
                                    LeLog.w(logTag, e);
                                }
                                LeLog.i(logTag, data);
                            } else if (str.contains("HdAdPhonePassway")) {
                                if (adCallback != null) {
                                    adCallback.onYPHDAdActionCallBack(str);
                                }
                            } else if (str.contains("TransportData")) {
                                if (transportCallback != null) {
                                    if (DeviceUtils.isTransportEncrypted()) {
                                        // The body after the blank line is JSON. Its "data" field
                                        // is decrypted with the transport key and IV seed before
                                        // delivery. The plain branch below delivers the raw body,
                                        // and drops a message that has none.
                                        String data = null;
                                        try {
                                            data = str.split("\r\n\r\n")[1];
                                            data = new JSONObject(
                                                    data).optString(
                                                    "data");
                                            data = CryptoUtil
                                                    .decrypt(
                                                            DeviceUtils
                                                                    .getTransportKey(),
                                                            data,
                                                            DeviceUtils
                                                                    .getTransportIvSeed());
                                            transportCallback
                                                    .onTransportData(data);
                                        } catch (Exception e) {
                                            LeLog.w(logTag, e);
                                        }
                                        LeLog.i(logTag, data);
                                    } else if (str.contains("\r\n\r\n")) {
                                        transportCallback.onTransportData(
                                                str.split("\r\n\r\n")[1]);
                                        LeLog.i(logTag,
                                                str.split("\r\n\r\n")[1]);
                                    }
                                }
                            } else if (str.contains("netAlarm")) {
                                try {
                                    // indexOf gives -1 when there is no blank line, so the
                                    // substring starts at index 3 of the whole message rather than
                                    // failing.
                                    String data = str.substring(str.indexOf("\r\n\r\n") + 4);
                                    String param = "";
                                    try {
                                        // The packet's entries are joined as key=value pairs with
                                        // "&", so keys a and b with values 1 and 2 give "a=1&b=2".
                                        final MultiplePacket mirrMultiplePacket = (MultiplePacket) PacketParser.parse(data.getBytes());
                                        if (mirrMultiplePacket != null) {
                                            String[] bodyStrings = mirrMultiplePacket.getKeys();
                                            param = "";
                                            for (int i = 0; i < mirrMultiplePacket.size(); i++) {
                                                // An empty param marks the first pair, which gets no
                                                // leading "&".
                                                if (param.equals("")) {
                                                    param = bodyStrings[i] + "=" + mirrMultiplePacket.get(bodyStrings[i]).toString();
                                                } else
                                                    param += "&" + bodyStrings[i] + "=" + mirrMultiplePacket.get(bodyStrings[i]).toString();
                                            }
                                            // A packet with no entries gives an empty param, which
                                            // is not delivered.
                                            if (netWarningCallback != null && !TextUtils.isEmpty(param))
                                                netWarningCallback.onNetWarningCallback(param);
                                        }
                                    } catch (Exception e) {
                                        LeLog.w(logTag, e);
                                    }
                                    LeLog.i(logTag, "netAlarm Send NetStateAlarm param=" + param);
                                } catch (Exception e) {
                                    LeLog.w(logTag, e);
                                }
                            } else if (str.contains("453")) {
                            }
                        } else {
                            // Leaves when state is no longer positive or another socket now owns
                            // the stream fields.
                            break;
                        }
                    }
                } catch (Exception e) {
                    LeLog.w(logTag, e);
                    LeLog.i(logTag, "Exception HPPLAY_LINK_DISCONNECT");
                    // The finally block below reports the disconnect and closes.
                    if (in == inputStream) {
                        state = -1;
                    }
                } finally {
                    LeLog.d(logTag, "~~~~~~HPPLAY_LINK_DISCONNECT~~~~~~~");
                    if (in == inputStream) {
                        // A disconnect is reported only if the channel had been connected.
                        // onDisConnect is followed by clearing the stored cast device.
                        if (state == -1 && connected) {
                            if (connectStateCallback != null) {
                                connectStateCallback.onDisConnect();
                                DeviceUtils.setCastDeviceInfo(null);
                            } else {
                                DeviceUtils.sendBroadcast("com.hpplay.happycast.disconnect");
                            }
                        }
                        close();
                    }
                }
                return null;
            }
        };

    }

    /**
     * Synchronized on the instance, so connection attempts do not overlap. Java locks are
     * reentrant, which lets the reconnect inside sendAndRead call back into this method on the
     * same thread.
     */
    private synchronized void initSocket() {
        LeLog.i(logTag, "initSocket");
        try {
            // A missing device is reported as 201 and a port below 1 as 202. In both cases nothing
            // connects and no callback fires.
            if (deviceInfo == null) {
                ReportManager.reportMap("connect_error_201", null);
            }
            if (deviceInfo != null && deviceInfo.getLelinkPort() < 1) {
                ReportManager.reportMap("connect_error_202", null);
            }
            if (deviceInfo != null && deviceInfo.getLelinkPort() >= 1) {
                // Connects only when no stream is open; this is why the setters call close first.
                if (outputStream == null) {
                    LeLog.d(logTag, deviceInfo.getLelinkPort() + "~~~~~~initSocket~~~~~~~" + (outputStream == null));
                    LeLog.d(logTag, "~~~~~~initSocket~~~~~~111~" + deviceInfo.getLelinkPort());

                    socket = new Socket();
                    // Set before connect, to match the 16 KB read buffer in receiveEvents.
                    socket.setReceiveBufferSize(16 * 1024);
                    // 5000 ms connect timeout. A failure here goes to the single retry in the
                    // catch block.
                    socket.connect(new InetSocketAddress(deviceInfo.getDeviceIp(), deviceInfo.getLelinkPort()), 5000);

                    socket.setReuseAddress(true);
                    inputStream = socket.getInputStream();
                    outputStream = socket.getOutputStream();
                    LeLog.d(logTag, "~~~~~~initSocket~~~~~~222~" + deviceInfo.getLelinkPort());

                    // null means reading the reply failed and sendAndRead has already reconnected,
                    // so returning here avoids a second scrub and a second connected report.
                    if (sendReverseRequest() == null) {
                        return;
                    }
                    sendAppScrub();
                    reportConnected();


                }
            }
        } catch (Exception e) {
            // One retry with the same address, without the receive buffer size. If the retry also
            // fails, onConnectError is called and the stored device is cleared; with no callback
            // set, only the report and log are made.
            ReportManager.reportMap("connect_error_203", null);
            close();
            try {
                LeLog.d(logTag, "~~~~~~initSocket~ IOException~~~~~~");
                if (deviceInfo == null || deviceInfo.getLelinkPort() < 1) {
                    return;
                }
                socket = new Socket();
                socket.connect(new InetSocketAddress(deviceInfo.getDeviceIp(), deviceInfo.getLelinkPort()), 5000);
                socket.setReuseAddress(true);
                inputStream = socket.getInputStream();
                outputStream = socket.getOutputStream();
                if (sendReverseRequest() == null) {
                    return;
                }
                sendAppScrub();
                reportConnected();
            } catch (Exception e1) {
                ReportManager.reportMap("connect_error_203", null);
                if (connectStateCallback != null) {
                    connectStateCallback.onConnectError();
                    DeviceUtils.setCastDeviceInfo(null);
                }
                LeLog.w(logTag, e1);
            }
            LeLog.w(logTag, e);
        }


    }

    /**
     * Runs as soon as sendAppScrub returns. The connected flag is set separately, by the event
     * loop, after its request is written.
     */
    private void reportConnected() {
        if (connectStateCallback != null) {
            connectStateCallback.onConnected();
            DeviceUtils.setCastDeviceInfo(deviceInfo);
            ReportManager.reportMap("connect_ok_200", null);
            LeLog.i(logTag, "mConnetStateCallBack.onConnected");
        } else {
            DeviceUtils.sendBroadcast("com.hpplay.happycast.connect");
        }
    }

    /**
     * Asks the receiver to upgrade this connection into an event channel. The reply's content is
     * not checked; only null, from a failed read, stops the setup.
     */
    private byte[] sendReverseRequest() {
        StringBuffer sb = new StringBuffer();
        sb.append("POST /reverse HTTP/1.1\r\n");
        sb.append("Upgrade: PTTH/1.0\r\n");
        sb.append("Connection: Upgrade\r\n");
        sb.append("X-LeLink-Purpose: event\r\n");
        sb.append("Content-Length: 0\r\n");
        sb.append("User-Agent: HappyCast3,1\r\n");
        sb.append("X-LeLink-Session-ID: " + sessionId + "\r\n");
        sb.append("LeLink-ET: 0\r\n");
        sb.append("\r\n");
        return sendAndRead(sb.toString().getBytes());
    }

    /**
     * Content-Length uses the string length of the body, which equals its byte count because the
     * body is plain ASCII.
     */
    private void sendAppScrub() {
        StringBuffer sb = new StringBuffer();
        String returnCode = buildReturnCodeJson(null, null, null, null);
        sb.append("GET /app_scrub HTTP/1.1\r\n");
        sb.append("User-Agent: HappyCast3,1\r\n");
        sb.append("X-LeLink-Session-ID: " + sessionId + "\r\n");
        sb.append("Content-Length: " + returnCode.length() + "\r\n");
        sb.append("\r\n");
        sb.append(returnCode);
        LeLog.d(logTag, sb.toString());
        receiveEvents(sb);
    }

    /**
     * Stores the target and session, then reconnects when there is no output stream or state is
     * not 1.
     */
    public void setCastDevice(CastDeviceInfo deviceInfo, String sess, ConnectStateCallback connectStateCallback) {
        this.sessionId = sess;
        this.deviceInfo = deviceInfo;
        this.connectStateCallback = null;
        this.connectStateCallback = connectStateCallback;
        if (outputStream == null || state != 1) {
            LeLog.d(logTag + "~~~~~~~~setCastDevice~~~~~", "~~~~~~111111111~~~~~~~");
            new NativeRunnable(null, 0) {
                @Override
                public Object doInBackground() {
                    // close runs first so that initSocket, which connects only while outputStream
                    // is null, builds a new socket instead of keeping the old one.
                    close();
                    state = 1;
                    initSocket();
                    return null;
                }
            };
        }
    }

    public void setNetWarningCallback(NetWarningCallBack netWarningCallBack) {
        this.netWarningCallback = netWarningCallBack;
    }

    /**
     * Uses the same reconnect rule as setCastDevice, with the device and session stored earlier.
     * If setCastDevice was never called, deviceInfo is null and the attempt ends with
     * connect_error_201.
     */
    public void setDeviceCallback(CastDeviceCallback deviceCallback) {
        LeLog.d(logTag, (outputStream != null) + "~~~~~~initSocket~~~~~~~" + state);
        this.deviceCallback = deviceCallback;
        if (outputStream == null || state != 1) {
            LeLog.d(logTag + "~~~~~~~~castDeviceCallback~~~~~", "~~~~~~111111111~~~~~~~");
            new NativeRunnable(null, 0) {
                @Override
                public Object doInBackground() {
                    close();
                    state = 1;
                    initSocket();
                    return null;
                }
            };
        }
    }

    public void setTransportCallback(TransportCallBack transportCallback) {
        this.transportCallback = transportCallback;
    }

    public void setAdCallback(YPHDAdCallBack adCallback) {
        this.adCallback = adCallback;
    }

    /**
     * Event messages are tested with a plain substring match against this value.
     */
    public void setPlaySession(String playSession) {
        ReverseConnection.playSession = playSession;
        LeLog.w(logTag, "playSession----" + playSession);
    }

    /**
     * True from the event loop's first successful write until the next close.
     */
    public boolean isConnected() {
        return connected;
    }

    /**
     * Setting state to -1 first stops any read loop at its next check. A stream or socket field is
     * set to null only if its own close succeeds.
     */
    public void close() {
        try {
            state = -1;
            connected = false;
            LeLog.d(logTag, "~~~~~~closeLeReversed~~~~~~~");
            if (outputStream != null) {
                LeLog.d(logTag, "~~~~~~closeLeReversed~~~111~~~~");
                try {
                    outputStream.close();
                    outputStream = null;
                } catch (IOException e) {
                    LeLog.w(logTag, e);
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                    inputStream = null;
                } catch (IOException e) {
                    LeLog.w(logTag, e);
                }
            }
            if (socket != null) {
                try {
                    socket.close();
                    socket = null;
                } catch (IOException e) {
                    LeLog.w(logTag, e);
                }
            }
        } catch (Exception e) {
            LeLog.w(logTag, e);
        }
    }


    /**
     * Clears the device and connection callbacks before dropping the singleton, so a loop still
     * running on this object calls neither of them.
     */
    public void release() {
        LeLog.d(logTag, "~~~~~~releaseLeReversed~~~~~~~");
        close();
        deviceCallback = null;
        connectStateCallback = null;
        instance = null;
    }

}
