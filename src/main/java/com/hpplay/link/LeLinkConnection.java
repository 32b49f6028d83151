/*
 * Drives a cast session to one receiver over a single TCP socket. It writes hand-built
 * HTTP/1.1-style requests for play, music, stop, seek, volume, danmu, ads, watermark and remote
 * control, and judges each reply by substring checks such as "200 OK". castConnectDevice stores
 * the target device and state callback, and the socket is opened lazily by sendRequest through
 * initSocket. initSocket creates a fresh session id, runs the /server-info handshake in
 * connectDevice, then binds the ReverseConnection singleton to the same device and session. Public
 * commands build their request in a NativeRunnable made with the caller's callback and flag and
 * return true or false; each one goes through the synchronized sendRequest, so requests share the
 * socket one at a time. Play, stop, seek, volume and pause go to DLNACastDevice instead when the
 * device has an empty domain and a DLNA device.
 */
package com.hpplay.link;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.hpplay.report.ReportManager;
import com.hpplay.bean.CastDeviceInfo;
import com.hpplay.bean.ClientInfo;
import com.hpplay.bean.NetWarningCallBack;
import com.hpplay.bean.WebPushInfo;
import com.hpplay.callback.AuthorizationCodeCallBack;
import com.hpplay.callback.CastDeviceCallback;
import com.hpplay.callback.ConnectStateCallback;
import com.hpplay.callback.ExecuteResultCallBack;
import com.hpplay.callback.TransportCallBack;
import com.hpplay.callback.YPHDAdCallBack;
import com.hpplay.device.DLNACastDevice;
import com.hpplay.net.NativeRunnable;
import com.hpplay.utils.LeLog;
import com.hpplay.utils.AppListManager;
import com.hpplay.utils.CryptoUtil;
import com.hpplay.utils.DeviceUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance, held by InstanceHolder, carries the socket, session id, device and callbacks for
 * every caller, so switching receivers through castConnectDevice affects all of them.
 */
public class LeLinkConnection {

    private static final String TAG = "b";

    /**
     * Holder-class idiom: INSTANCE is built when getInstance first touches InstanceHolder, and JVM
     * class initialization makes that happen once even when first calls race.
     */
    private static class InstanceHolder {
        private static final LeLinkConnection INSTANCE = new LeLinkConnection();
    }

    /**
     * Listener for busy and error events. castConnectDevice replaces it, and it is handed on to
     * ReverseConnection whenever that is bound to the device.
     */
    private ConnectStateCallback stateCallback;
    /**
     * Kept so it can be set on ReverseConnection; closeConnection and releaseResources clear it
     * back to null.
     */
    private CastDeviceCallback deviceCallback;
    /**
     * Target receiver: initSocket dials its IP and LeLink port, and nearly every command returns
     * false while it is null.
     */
    private CastDeviceInfo deviceInfo;
    /**
     * ReverseConnection singleton, fetched lazily by whichever method needs it first;
     * releaseResources releases it and sets this back to null so the next user fetches it again.
     */
    private ReverseConnection connectManager;
    private Socket socket;
    /**
     * Assigned only in initSocket, as a new random UUID on each socket opened, and sent as
     * X-LeLink-Session-ID on each request; null before the first socket.
     */
    private String sessionId;
    /**
     * Both streams are set together in initSocket; closeConnection closes them but keeps the
     * references, which sendRequest's null check depends on.
     */
    private OutputStream outputStream;
    private InputStream inputStream;

    /**
     * MD5 hex of the screen code the user entered after a 401 reply; releaseResources clears it.
     */
    private String authCode;
    private boolean connected = false;
    /**
     * Application context stored by castConnectDevice, used for display metrics in
     * buildDeviceInfoJson, the report on close and the own-package check in releaseResources.
     */
    private Context context;
    /**
     * -1 means no override. setDanmuAlpha stores a value clamped to 0..255, and only values above
     * 0 replace each danmu item's own alpha.
     */
    private int danmuAlpha = -1;
    /**
     * -1 means no override. setDanmuFontSize stores only sizes of 1 or more, which then replace
     * each danmu item's text size.
     */
    private int danmuFontSize = -1;

    /**
     * Private so the only instance is the one InstanceHolder makes.
     */
    private LeLinkConnection() {

    }

    /**
     * Returns the shared instance; since all connection state lives in it, every caller drives the
     * same receiver.
     */
    public static LeLinkConnection getInstance() {
        return InstanceHolder.INSTANCE;
    }


    /**
     * Serializes the ClientInfo fields under short keys for the Client-Info header. JSONObject.put
     * drops a name whose value is null, so missing fields are left out. If a put throws, it is
     * logged and the fields added so far are still returned.
     */
    private String buildClientInfoJson(ClientInfo clientInfo) {
        JSONObject json = new JSONObject();
        try {
            json.put("name", clientInfo.getName());
            json.put("mac", clientInfo.getMac());
            json.put("model", clientInfo.getModel());
            json.put("ver", clientInfo.getVer());
            json.put("imei", clientInfo.getImei());
            json.put("idfa", clientInfo.getIdfa());
            json.put("ip", clientInfo.getIp());
            json.put("cpu", clientInfo.getCpu());
            json.put("mem", clientInfo.getMem());
            json.put("flash", clientInfo.getFlash());
            json.put("router", clientInfo.getRouter());
        } catch (Exception e) {
            LeLog.w(TAG, e);
        }
        return json.toString();
    }

    /**
     * Wraps one value as a string-valued JSON object, so numbers and booleans arrive quoted:
     * buildJsonPair("speed", "1.5") gives {"speed":"1.5"}, 15 characters long.
     */
    private String buildJsonPair(String key, String value) {
        JSONObject json = new JSONObject();
        try {
            json.put(key, value);
        } catch (JSONException e) {
            LeLog.w(TAG, e);
        }
        return json.toString();
    }

    /**
     * Writes one request on the shared socket and returns the trimmed text of a single read of up
     * to 1024 bytes; callers decide success with contains() checks. Being synchronized on the
     * singleton keeps a write and its read from interleaving with another command's. On any
     * exception, including the 5 s read timeout set in initSocket, it closes, reconnects and
     * resends once; if that also fails, whatever the buffer holds is returned, possibly an empty
     * string.
     */
    private synchronized String sendRequest(byte[] data) {
        // Zero-filled, so the unread tail turns into NUL characters, which the trim() below strips
        // because it removes every char up to U+0020.
        byte[] buf = new byte[1024];
        // closeConnection closes the streams without nulling them, so this branch fires only
        // before the first successful initSocket. Later, a write to a closed stream throws and
        // reaches the catch instead, which reconnects the same way.
        if (outputStream == null) {
            closeConnection();
            initSocket();
        }
        try {
            if (outputStream != null) {
                outputStream.write(data);
            }
            if (inputStream != null) {
                // One read only: a reply longer than 1024 bytes, or one split across packets, is
                // seen only as far as this call returns.
                inputStream.read(buf);
            }
            LeLog.w(TAG, "" + (outputStream == null) + "~~~read~~222~~~" + (inputStream == null));
        } catch (Exception e) {
            // Reconnect path: initSocket opens a new socket with a new session id and repeats the
            // handshake, then the same request bytes are written once more.
            closeConnection();
            initSocket();
            try {
                if (outputStream != null) {
                    outputStream.write(data);
                }
                LeLog.w(TAG, "" + (outputStream == null) + "~~~read~~~~~Exception~~~~~~~~" + (inputStream == null));
                if (inputStream != null) {
                    inputStream.read(buf);
                }
            } catch (Exception e1) {
                LeLog.w(TAG, e1);
            }
            LeLog.w(TAG, e);
        }
        // Decoded with the platform default charset; trailing NULs and line breaks are removed by
        // trim().
        String revStr = new String(buf).trim();
        if ("com.hpplay.lebo".equals("lebocast")) {
            String sendStr = new String(data).trim();
            if (sendStr.equals(revStr)) {
                revStr = "200 OK";
            }
        }
        return revStr;
    }

    /**
     * Repeats a video push to /play with an Authorization header carrying the hashed screen code.
     * It is called from the 401 branch of playVideo and from its own 401 branch when the new code
     * is also rejected. Unlike playVideo it accepts negative positions and has no 453 branch, so a
     * refusal ends in false.
     */
    private void playVideoWithAuth(final ExecuteResultCallBack callback, final int flag, final String url, final int position, final String auth) {
        new NativeRunnable(callback, flag) {
            @Override
            public Object doInBackground() {
                // A missing URL or device returns false before anything is reported or sent.
                if (url == null || TextUtils.isEmpty(url)) {
                    return false;
                }
                if (deviceInfo == null) {
                    return false;
                }
                ReportManager.reportCast("lelink_video", null, deviceInfo.getTvMac(), deviceInfo.getHpplayLinkName(), null);
                // Fresh id per push. The same value goes to ReverseConnection.setPlaySession and
                // into the body as Content-URLID.
                String transportId = UUID.randomUUID().toString();
                if (transportId != null) {
                    if (connectManager == null) {
                        connectManager = ReverseConnection.getInstance();
                    }
                    connectManager.setPlaySession(transportId);
                }
                // Cast state 1 is set before the request goes out, so it is set even if the
                // receiver then rejects the push; stopPlay sets it to -1.
                DeviceUtils.setCastState(1);
                StringBuffer request = new StringBuffer();
                // Body of three CRLF-terminated lines. Content-Length below is its byte count in
                // the default charset.
                String data = "Content-Location: " + url + "\r\n" + "Start-Position: " + position + "\r\n" + "Content-URLID: " + transportId + "\r\n";
                request.append("POST /play HTTP/1.1" + "\r\n");
                request.append("User-Agent: HappyCast3,1" + "\r\n");
                request.append("DeviceType: Android" + "\r\n");
                request.append("Content-Length: " + data.getBytes().length + "\r\n");
                request.append("Content-Type: text/parameters" + "\r\n");
                request.append("X-LeLink-Session-ID: " + sessionId + "\r\n");
                // auth is the MD5 hex from the screen-code callback; the log line below masks it.
                request.append("Authorization: " + auth + "\r\n");
                try {
                    request.append("Mobile-Devices-Channel: " + "lebocast" + "\r\n");
                    request.append("Mobile-Devices-Version: " + "2.6.1" + "\r\n");
                } catch (Exception e) {
                    LeLog.w(TAG, e);
                }
                try {
                    request.append("Mobile-Devices-Info: " + buildDeviceInfoJson() + "\r\n");
                } catch (Exception e) {
                    LeLog.w(TAG, e);
                }
                if (DeviceUtils.getClientInfo() != null) {
                    try {
                        request.append("Client-Info: " + buildClientInfoJson(DeviceUtils.getClientInfo()) + "\r\n");
                    } catch (Exception e) {
                        LeLog.w(TAG, e);
                    }
                }

                request.append("\r\n");
                request.append(data);
                // The Authorization header is replaced by *** before logging, so the code hash is
                // not written to the log.
                LeLog.w(TAG, request.toString().replace("Authorization: " + auth + "\r\n", "Authorization: ***\r\n"));
                String str = sendRequest(request.toString().getBytes());
                LeLog.w(TAG, str);
                // 401 means the receiver wants a screen code. sendScreenCode collects it, and the
                // callback hashes it and calls this method again with the hash. This run still
                // falls through to return false, so the same callback can get false first and the
                // retry's result later.
                if (str.contains("401")) {
                    HpplayLinkControl.getInstance().sendScreenCode(new AuthorizationCodeCallBack() {
                        @Override
                        public void onAuthorizationCode(String code) {
                            authCode = DeviceUtils.md5Hex(code);
                            playVideoWithAuth(callback, flag, url, position, authCode);
                        }
                    });
                } else if (str.contains("200 OK")) {
                    Map<String, String> info = new HashMap<>();
                    info.put("视频地址", url);
                    ReportManager.reportMap("乐联视频播放", info);
                    return true;
                } else if (str.contains("499")) {
                    try {
                        int index = 0;
                        // When index reaches 30, about 30 s with nothing available, the block
                        // below is skipped and the method returns false.
                        while (inputStream.available() == 0 && index < 30) {
                            Thread.sleep(1000);
                            index++;
                        }
                        if (index < 30) {
                            byte[] buf = new byte[1024];
                            // This read is bounded by the socket's 5 s timeout; a timeout throws
                            // into the catch below.
                            int size = inputStream.read(buf);
                            if (size > 0) {
                                String reply = new String(buf);
                                if (reply.trim().contains("200 OK")) {
                                    // The resend reuses the bytes built above, including the
                                    // session id and Content-URLID captured when they were built.
                                    String reStr2 = sendRequest(request.toString().getBytes());
                                    if (reStr2.trim().contains("200 OK")) {
                                        ReportManager.reportMap("视频播放下一集", null);
                                        return true;
                                    }
                                }

                            }
                        }
                    } catch (Exception e) {
                        LeLog.w(TAG, e);
                    }
                }
                return false;
            }
        };

    }

    /**
     * Music counterpart of playVideoWithAuth. It posts the same body to /music_play without the
     * Mobile-Devices-Version header, rejects negative positions, and handles 453 by calling
     * connectRefuse(1).
     */
    private void playMusicWithAuth(final ExecuteResultCallBack callback, final int flag, final String url, final int position, final String auth) {
        new NativeRunnable(callback, flag) {
            @Override
            public Object doInBackground() {
                if (url == null || TextUtils.isEmpty(url) || position < 0) {
                    return false;
                }
                if (deviceInfo == null) {
                    return false;
                }
                ReportManager.reportCast("lelink_music", null, deviceInfo.getTvMac(), deviceInfo.getHpplayLinkName(), null);
                // New Content-URLID for the retry, also passed to ReverseConnection as the play
                // session.
                String transportId = UUID.randomUUID().toString();
                if (transportId != null) {
                    if (connectManager == null) {
                        connectManager = ReverseConnection.getInstance();
                    }
                    connectManager.setPlaySession(transportId);
                }
                DeviceUtils.setCastState(1);
                StringBuffer request = new StringBuffer();
                String data = "Content-Location: " + url + "\r\n" + "Start-Position: " + position + "\r\n" + "Content-URLID: " + transportId + "\r\n";
                request.append("POST /music_play HTTP/1.1" + "\r\n");
                request.append("User-Agent: HappyCast3,1" + "\r\n");
                request.append("DeviceType: Android" + "\r\n");
                request.append("Content-Length: " + data.getBytes().length + "\r\n");
                request.append("Content-Type: text/parameters" + "\r\n");
                request.append("X-LeLink-Session-ID: " + sessionId + "\r\n");
                request.append("Authorization: " + auth + "\r\n");
                try {
                    request.append("Mobile-Devices-Channel: " + "lebocast" + "\r\n");
                } catch (Exception e) {
                    LeLog.w(TAG, e);
                }
                try {
                    request.append("Mobile-Devices-Info: " + buildDeviceInfoJson() + "\r\n");
                } catch (Exception e) {
                    LeLog.w(TAG, e);
                }
                if (DeviceUtils.getClientInfo() != null) {
                    try {
                        request.append("Client-Info: " + buildClientInfoJson(DeviceUtils.getClientInfo()) + "\r\n");
                    } catch (Exception e) {
                        LeLog.w(TAG, e);
                    }
                }
                request.append("\r\n");
                request.append(data);
                LeLog.w(TAG, request.toString().replace("Authorization: " + auth + "\r\n", "Authorization: ***\r\n"));
                String reStr = sendRequest(request.toString().getBytes());
                LeLog.w(TAG, reStr);
                // A 401 again asks for a new screen code and retries with its hash; this run
                // returns false.
                if (reStr.contains("401")) {
                    HpplayLinkControl.getInstance().sendScreenCode(new AuthorizationCodeCallBack() {
                        @Override
                        public void onAuthorizationCode(String code) {
                            authCode = DeviceUtils.md5Hex(code);
                            playMusicWithAuth(callback, flag, url, position, authCode);
                        }
                    });
                } else if (reStr.contains("453")) {
                    // 453: HpplayLinkControl.connectRefuse(1) is called and no retry is made.
                    HpplayLinkControl.getInstance().connectRefuse(1);
                    return false;
                } else if (reStr.contains("200 OK")) {
                    Map<String, String> info = new HashMap<>();
                    info.put("音频地址", url);
                    ReportManager.reportMap("乐联音频播放", info);
                    return true;
                } else if (reStr.contains("499")) {
                    try {
                        int index = 0;
                        while (inputStream.available() == 0 && index < 30) {//30秒超时
                            Thread.sleep(1000);
                            index++;
                        }
                        if (index < 30) {
                            byte[] buf = new byte[1024];
                            int size = inputStream.read(buf);
                            if (size > 0) {
                                String reply = new String(buf);
                                if (reply.trim().contains("200 OK")) {
                                    String reStr2 = sendRequest(request.toString().getBytes());
                                    if (reStr2.trim().contains("200 OK")) {
                                        ReportManager.reportMap("视频播放下一集", null);
                                        return true;
                                    }
                                }

                            }
                        }
                    } catch (Exception e) {
                        LeLog.w(TAG, e);
                    }
                }
                return false;
            }
        };
    }

    /**
     * Handshake on the current socket. Unless ReverseConnection already reports a connection, it
     * sends GET /server-info and treats a 200 OK reply as success. Transport encryption is
     * switched off first and switched back on only when the reply carries LeLink-ET, so a receiver
     * without it never runs with encryption left on from an earlier one.
     */
    private boolean connectDevice(ExecuteResultCallBack callback, int flag) {
        // An early true leaves an existing reverse channel as it is, with no /server-info request.
        if (connectManager != null) {
            connected = connectManager.isConnected();
            if (connected) {
                return true;
            }
        }
        DeviceUtils.setTransportEncrypted(false);

        StringBuffer request = new StringBuffer();
        String url = "GET /server-info HTTP/1.1\r\n";
        request.append(url);
        // The phone's MAC address identifies the sender to the receiver.
        request.append("X-LeLink-Device-ID: " + DeviceUtils.getMacAddress() + "\r\n");
        try {
            request.append("Mobile-Devices-Name: " + android.os.Build.MODEL + "\r\n");
        } catch (Exception e) {
            LeLog.w(TAG, e);
        }

        try {
            request.append("Mobile-Devices-Channel: " + "lebocast" + "\r\n");
            request.append("Mobile-Devices-Version: " + "2.6.1" + "\r\n");
        } catch (Exception e) {
            LeLog.w(TAG, e);
        }

        request.append("DeviceType: " + "Android" + "\r\n");
        request.append("Content-Length: 0\r\n");
        request.append("User-Agent: " + "HappyCast3,1" + "\r\n");
        // initSocket calls this right after generating sessionId, so the handshake carries the new
        // session's id.
        request.append("X-LeLink-Session-ID: " + sessionId + "\r\n");
        request.append("\r\n");
        LeLog.w(TAG, request.toString());
        String string = sendRequest(request.toString().getBytes());
        LeLog.w(TAG, "--------connectDevice----------" + string);
        if (string.contains("200 OK")) {
            // LeLink-ET in the reply turns on encryption; the key and IV seed are MD5 digests of
            // fixed strings. In this class only sendRemoteControl encrypts with them.
            if (string.contains("LeLink-ET")) {
                DeviceUtils.setTransportEncrypted(true);
                DeviceUtils.setTransportKey(CryptoUtil.md5("lebo-keylebocast"));
                DeviceUtils.setTransportIvSeed(CryptoUtil.md5("lebo-ivlebocast"));
                LeLog.i(TAG, "LeLink-ET");
            }
            return true;
        }
        return false;
    }

    /**
     * Opens the command socket to deviceInfo's IP and LeLink port with a new session id, runs the
     * /server-info handshake, and on success re-binds ReverseConnection to the same device and
     * session. sendRequest calls it when no stream exists or a send failed. With no device or a
     * port below 1, a set state callback gets onConnectionBusy and the shared cast-device info is
     * cleared. A connect or handshake exception gets onConnectError the same way.
     */
    private void initSocket() {
        LeLog.i(TAG, "initSocket");
        try {
            // Error reports 101 (no device) and 102 (port not positive) are only recorded; the
            // if/else further down decides what happens.
            if (deviceInfo == null) {
                ReportManager.reportMap("connect_error_101", null);
            }
            if (deviceInfo != null && deviceInfo.getLelinkPort() < 1) {
                ReportManager.reportMap("connect_error_102", null);
            }
            if (deviceInfo != null && deviceInfo.getLelinkPort() > 0) {
                // The new session id is generated before connecting, so even a failed connect
                // replaces the previous one.
                this.sessionId = UUID.randomUUID().toString();
                LeLog.w(TAG, "~~~~initSocket~~~~" + deviceInfo.getLelinkPort());
                socket = new Socket();
                InetSocketAddress socketAddress = new InetSocketAddress(deviceInfo.getDeviceIp(), deviceInfo.getLelinkPort());
                // 5 s connect timeout. The 5 s read timeout set below is what makes a silent
                // receiver throw in sendRequest's read, which leads to a reconnect and resend.
                socket.connect(socketAddress, 5 * 1000);
                socket.setReuseAddress(true);
                socket.setSoTimeout(5 * 1000);
                inputStream = socket.getInputStream();
                outputStream = socket.getOutputStream();
                // Handshake over the new streams. If it fails, ReverseConnection keeps its old
                // binding while the socket stays open for later commands.
                if (connectDevice(null, 0)) {
                    if (connectManager == null) {
                        connectManager = ReverseConnection.getInstance();
                    } else {
                        connectManager.close();
                    }
                    connectManager.setCastDevice(deviceInfo, sessionId, stateCallback);
                    if (deviceCallback != null) {
                        connectManager.setDeviceCallback(deviceCallback);
                    }
                }
            } else {
                if (stateCallback != null) {
                    stateCallback.onConnectionBusy();
                    DeviceUtils.setCastDeviceInfo(null);
                }
            }

        } catch (Exception e) {
            // Reached on connect timeout, refused connection, unknown host or an exception from
            // the handshake.
            ReportManager.reportMap("connect_error_103", null);
            if (stateCallback != null) {
                stateCallback.onConnectError();
                DeviceUtils.setCastDeviceInfo(null);
            }
            LeLog.w(TAG, e);
        }

    }

    /**
     * Collects phone details for the Mobile-Devices-Info header. size and resolution both hold
     * width*height in pixels, e.g. 1080*1920. Those two and density are left out while no context
     * has been stored; a failed put is logged and the partial object returned.
     */
    private String buildDeviceInfoJson() {
        JSONObject data = new JSONObject();
        try {
            data.put("mac", DeviceUtils.getMacAddress());
            data.put("ip", DeviceUtils.getLocalIp());
            data.put("device", android.os.Build.MODEL);
            data.put("product", android.os.Build.PRODUCT);
            data.put("linux", DeviceUtils.getKernelVersion());
            data.put("bord", android.os.Build.BOARD);
            data.put("api", android.os.Build.VERSION.SDK_INT);
            data.put("build", android.os.Build.VERSION.RELEASE);
            if (context != null) {
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                data.put("size", metrics.widthPixels + "*" + metrics.heightPixels);
                data.put("resolution", metrics.widthPixels + "*" + metrics.heightPixels);
                data.put("density", metrics.densityDpi);
            }
        } catch (Exception e) {
            LeLog.w(TAG, e);
        }
        return data.toString();
    }


    /**
     * Selects the receiver for all later commands: it drops the old callback, closes the old
     * connection, stores the new device and callback, starts ReportManager.reportInit, then either
     * starts an app sync or sends the handshake. A null cinfo returns at once and leaves the
     * previous connection untouched.
     */
    public void castConnectDevice(final Context context1, final CastDeviceInfo cinfo, ConnectStateCallback state) {
        LeLog.w(TAG, "~~~~castConnectDevice~~~~");
        if (cinfo == null) {
            return;
        }
        // The old callback is dropped before closeConnection and the new one installed after, so
        // the teardown of the previous session runs with no state callback set.
        stateCallback = null;
        closeConnection();
        stateCallback = state;
        deviceInfo = cinfo;
        LeLog.w(TAG, (deviceInfo == null) + "~~~~castConnectDevice~~~~" + deviceInfo.getLelinkPort());
        // reportInit runs in its own NativeRunnable with no result callback, separate from the
        // connection steps below.
        new NativeRunnable(null, 0) {
            @Override
            public Object doInBackground() {
                ReportManager.reportInit(context1);
                return null;
            }
        };
        // Without a context the device is stored but no handshake or app sync starts; the first
        // command opens the socket through sendRequest.
        if (context1 == null) {
            return;
        }
        context = context1.getApplicationContext();
        // Receivers whose channel lacks "APK" and whose version is below 50 take the app-sync path
        // and skip the handshake here. A receiver with channel "TV" and version 49 goes to
        // AppListManager; the same receiver with version 50 does not.
        if (cinfo.getChannel() != null && (!cinfo.getChannel().contains("APK")) && (cinfo.getVersion() < 50)) {
            AppListManager.getInstance().startAppSync(context, deviceInfo);
            return;
        }
        // The handshake is sent here only when DeviceUtils.isOwnPackage(context) is true. Its
        // write hits the stream closed above, or finds none, so sendRequest reconnects through
        // initSocket, which runs its own handshake, and then resends.
        if (DeviceUtils.isOwnPackage(context)) {
            connectDevice(null, 0);
        }
    }

    /**
     * Ignored when the callback or device is missing. If no ReverseConnection exists yet, one is
     * fetched and bound to the current device, session id and state callback before the listener
     * is set; an existing one keeps its binding.
     */
    public void setNetWarningCallback(NetWarningCallBack callback) {
        if (callback == null) {
            return;
        }
        if (deviceInfo == null) {
            return;
        }
        if (connectManager == null) {
            connectManager = ReverseConnection.getInstance();
            connectManager.setCastDevice(deviceInfo, sessionId, stateCallback);
        }
        connectManager.setNetWarningCallback(callback);
    }

    /**
     * Same binding rule as setNetWarningCallback. The callback is also kept in deviceCallback,
     * which closeConnection clears.
     */
    public void setCastDeviceCallback(CastDeviceCallback callback) {
        if (callback == null) {
            return;
        }
        if (deviceInfo == null) {
            return;
        }
        if (connectManager == null) {
            connectManager = ReverseConnection.getInstance();
            connectManager.setCastDevice(deviceInfo, sessionId, stateCallback);
        }
        deviceCallback = callback;
        connectManager.setDeviceCallback(deviceCallback);
    }

    /**
     * DLNA receivers (empty domain and a DLNA device) are stopped through DLNACastDevice. Others
     * get POST /stop on the LeLink socket, which sets cast state to -1 before sending and succeeds
     * on a 200 OK.
     */
    public void stopPlay(ExecuteResultCallBack callback, int flag) {
        if (deviceInfo != null && TextUtils.isEmpty(deviceInfo.getDomain()) && deviceInfo.getDLNADevice() != null) {
            DLNACastDevice.getInstance().stop(callback, flag);
        } else {
            new NativeRunnable(callback, flag) {
                @Override
                public Object doInBackground() {
                    if (deviceInfo == null) {
                        return false;
                    }
                    // Ends the "lelink_video" report even when the push was music.
                    ReportManager.reportEnd("lelink_video");
                    DeviceUtils.setCastState(-1);
                    StringBuffer request = new StringBuffer();
                    request.append("POST /stop HTTP/1.1" + "\r\n");
                    request.append("User-Agent: HappyCast3,1" + "\r\n");
                    request.append("DeviceType: Android" + "\r\n");
                    request.append("Content-Length: 0" + "\r\n");
                    request.append("X-LeLink-Session-ID: " + sessionId + "\r\n");
                    request.append("\r\n");
                    LeLog.w(TAG, request.toString());
                    String str = sendRequest(request.toString().getBytes());
                    LeLog.w(TAG, str);
                    if (str.contains("200 OK")) {
                        ReportManager.reportMap("乐联视频播放退出", null);
                        return true;
                    }
                    return false;
                }
            };
        }
    }


    /**
     * Posts the speed as a quoted JSON string. Content-Length uses data.length(), which matches
     * the byte count because the body is ASCII: speed 1.5 gives {"speed":"1.5"} and 15.
     */
    public void setDanmuSpeed(ExecuteResultCallBack callback, int flag, final float speed) {
        new NativeRunnable(callback, flag) {
            @Override
            public Object doInBackground() {
                if (deviceInfo == null) {
                    return false;
                }
                StringBuffer request = new StringBuffer();
                String data = buildJsonPair("speed", "" + speed);
                request.append("POST /app_danmu_speed HTTP/1.1" + "\r\n");
                request.append("User-Agent: " + "HappyCast3,1" + "\r\n");
                request.append("DeviceType: " + "Android" + "\r\n");
                request.append("X-LeLink-Session-ID: " + sessionId + "\r\n");
                request.append("Content-Length: " + data.length() + "\r\n");
                request.append("\r\n");
                request.append(data);
                LeLog.w(TAG, request.toString());
                String reStr = sendRequest(request.toString().getBytes());
                LeLog.w(TAG, reStr);
                if (reStr.contains("200 OK")) {
                    ReportManager.reportMap("弹幕速度设置", null);
                    return true;
                }
                return false;

            }
        };
    }

    /**
     * Absolute volume. DLNA receivers go through volumeControl; others get POST /scrub with a
     * volume query and no body. The value is sent as given, with no range check.
     */
    public void setVolume(ExecuteResultCallBack callback, int flag, final int volume) {
        if (deviceInfo != null && TextUtils.isEmpty(deviceInfo.getDomain()) && deviceInfo.getDLNADevice() != null) {
            DLNACastDevice.getInstance().volumeControl(volume, callback, flag);
        } else {
            new NativeRunnable(callback, flag) {
                @Override
                public Object doInBackground() {
                    if (deviceInfo == null) {
                        return false;
                    }
                    StringBuffer request = new StringBuffer();
                    request.append("POST /scrub?volume=" + volume + " HTTP/1.1\r\n");
                    request.append("Content-Length: 0\r\n");
                    request.append("DeviceType: " + "Android" + "\r\n");
                    request.append("User-Agent: " + "HappyCast3,1" + "\r\n");
                    request.append("X-LeLink-Session-ID: " + sessionId + "\r\n");
                    request.append("\r\n");
                    LeLog.w(TAG, request.toString());
                    String reStr = sendRequest(request.toString().getBytes());
                    LeLog.w(TAG, reStr);
                    if (reStr.contains("200 OK")) {
                        ReportManager.reportMap("乐联控制TV端音量", null);
                        return true;
                    }
                    return false;
                }
            };
        }
    }

    /**
     * Sends one danmu item as a one-element data array, with the local font-size and alpha
     * overrides applied and hex colours turned into signed ints. A null info or device returns
     * false without sending.
     */
    public void sendDanmu(ExecuteResultCallBack callback, int flag, final WebPushInfo info, final int type) {
        new NativeRunnable(callback, flag) {
            @Override
            public Object doInBackground() {
                if (info == null) {
                    return false;
                }
                if (deviceInfo == null) {
                    return false;
                }
                JSONArray array = new JSONArray();
                // The colour strings are read once here for the null checks; the parses below read
                // them again through the getters.
                String fontColor = info.getFontColor();
                String underlincolor = info.getUnderlineColor();
                String shadowcolor = info.getShadowColor();
                String bordercolor = info.getBordercolor();

                JSONObject data = new JSONObject();
                try {
                    data.put("userid", info.getUserid());
                    data.put("danmakuid", info.getWebpushid());
                    data.put("name", info.getName());
                    data.put("content", info.getContent());
                    data.put("delaytime", info.getDelaytime());
                    // The local override wins only when above 0, so the initial -1 keeps the
                    // item's own text size.
                    data.put("fontsize", danmuFontSize > 0 ? danmuFontSize : info.getTextsize());
                    data.put("type", info.getType());
                    data.put("padding", info.getPadding());
                    // Same rule for alpha: setDanmuAlpha(0) or the initial -1 leaves the item's
                    // own alpha in place.
                    data.put("aplha", danmuAlpha > 0 ? danmuAlpha : info.getAlpha());
                    // Hex colours of up to 6 digits get an ff prefix, then are parsed as long and
                    // narrowed to int. "ff0000" becomes 0xffff0000 = 4294901760, sent as -65536.
                    // Eight digits are taken as is: "80ff0000" becomes -2130771968. A null colour
                    // is sent as 0.
                    if (fontColor == null) {
                        data.put("fontcolor", 0);
                    } else {
                        data.put("fontcolor", (fontColor.length() <= 6
                                ? (int) Long.parseLong("ff" + info.getFontColor(), 16)
                                : (int) Long.parseLong(info.getFontColor(), 16)));
                    }

                    // Same conversion for the underline colour. A non-hex string throws
                    // NumberFormatException, logged by the catch below; the keys after it are left
                    // out, but the partly filled object is still sent.
                    if (underlincolor == null) {
                        data.put("underlincolor", 0);
                    } else {
                        data.put("underlincolor",
                                underlincolor.length() <= 6
                                        ? (int) Long.parseLong("ff"
                                        + info.getUnderlineColor(), 16)
                                        : (int) Long.parseLong(
                                        info.getUnderlineColor(), 16));
                    }
                    if (shadowcolor == null) {
                        data.put("shadowcolor", 0);
                    } else {
                        data.put("shadowcolor", (shadowcolor.length() <= 6
                                ? (int) Long.parseLong("ff"
                                + info.getShadowColor(), 16)
                                : (int) Long.parseLong(info.getShadowColor(), 16)));
                    }
                    if (bordercolor == null) {
                        data.put("bordercolor", 0);
                    } else {
                        data.put("bordercolor", (bordercolor.length() <= 6
                                ? (int) Long.parseLong("ff"
                                + info.getBordercolor(), 16)
                                : (int) Long.parseLong(info.getBordercolor(), 16)));
                    }
                } catch (Exception e) {
                    LeLog.w(TAG, e);
                }
                // The item is added even when the try above stopped partway.
                array.put(data);
                JSONObject parameters = new JSONObject();
                try {
                    // type goes into the body and also picks the endpoint below.
                    parameters.put("type", type);
                    parameters.putOpt("data", array);
                } catch (Exception e) {
                    LeLog.w(TAG, e);
                }
                String body = parameters.toString();
                StringBuffer request = new StringBuffer();
                // type 1 posts to /app_danmu_sendtextlive, any other value to /app_danmu_sendtext.
                if (type == 1) {
                    request.append("POST /app_danmu_sendtextlive HTTP/1.1" + "\r\n");
                } else {
                    request.append("POST /app_danmu_sendtext HTTP/1.1" + "\r\n");
                }
                request.append("User-Agent: HappyCast3,1" + "\r\n");
                request.append("X-LeLink-Session-ID: " + sessionId + "\r\n");
                // Byte count of the body, which exceeds its char count when names or contents hold
                // non-ASCII text.
                request.append("Content-Length: " + body.getBytes().length + "\r\n");
                request.append("DeviceType: " + "Android" + "\r\n");
                request.append("\r\n");
                request.append(body);
                LeLog.w(TAG, request.toString());
                String reStr = sendRequest(request.toString().getBytes());
                LeLog.w(TAG, reStr);
                if (reStr.contains("200 OK")) {
                    ReportManager.reportMap("弹幕发送单组数据", null);
                    return true;
                }
                return false;
            }
        };
    }

    /**
     * Sends a remote-control command string to /remote_control_str as a Content-Location line,
     * encrypted when the handshake enabled LeLink-ET. It succeeds on 200 OK.
     */
    public void sendRemoteControl(ExecuteResultCallBack callback, int flag, final String action) {
        new NativeRunnable(callback, flag) {
            @Override
            public Object doInBackground() {
                if (deviceInfo == null) {
                    return false;
                }
                // Actions that are empty or longer than 4096 characters are refused before any
                // parsing.
                if (action == null || TextUtils.isEmpty(action) || action.length() > 4096) {
                    return false;
                }
                boolean isJson = false;
                try {
                    // Accepted if it parses as a JSON object or DeviceUtils.isParsable returns
                    // true; a parse failure here is only logged.
                    new JSONObject(action);
                    isJson = true;
                } catch (Exception e) {
                    LeLog.w(TAG, e);
                }
                boolean isParsable = false;
                try {
                    isParsable = DeviceUtils.isParsable(action);
                } catch (Exception e) {
                    LeLog.w(TAG, e);
                }
                if (!isJson && !isParsable) {
                    return false;
                }
                String data = "";
                String sendData = action;
                // When connectDevice enabled transport encryption, the action is encrypted with
                // the stored key and IV seed; otherwise it is sent as is.
                if (DeviceUtils.isTransportEncrypted()) {
                    sendData = CryptoUtil.encrypt(DeviceUtils.getTransportKey(), action, DeviceUtils.getTransportIvSeed());
                }
                data = "Content-Location: " + sendData + "\r\n";
                StringBuffer request = new StringBuffer();
                request.append("POST /remote_control_str HTTP/1.1" + "\r\n");
                request.append("User-Agent: HappyCast3,1" + "\r\n");
                // Counts the bytes of the possibly encrypted line, not of the original action.
                request.append("Content-Length: " + data.getBytes().length + "\r\n");
                request.append("DeviceType: " + "Android" + "\r\n");
                request.append("Content-Type: text/parameters" + "\r\n");
                request.append("X-LeLink-Session-ID: " + sessionId + "\r\n");
                try {
                    request.append("Mobile-Devices-Channel: " + "lebocast" + "\r\n");
                } catch (Exception e) {
                    LeLog.w(TAG, e);
                }
                request.append("LeLink-ET: " + ("0") + "\r\n");
                request.append("\r\n");
                request.append(data);
                LeLog.w(TAG, request.toString());
                String reStr = sendRequest(request.toString().getBytes());
                LeLog.w(TAG, reStr);
                if (reStr.contains("200 OK")) {
                    ReportManager.reportMap("摇控接口", null);
                    return true;
                }
                return false;
            }
        };
    }

    /**
     * Video push. DLNA receivers get pushDLNAVideo, which takes no start position. Others get POST
     * /play with device and client info. Replies map as follows: 401 to playVideoWithAuth, 453 to
     * connectRefuse(1), 200 OK to success, 499 to a 30-second wait for a deferred OK and one
     * resend.
     */
    public void playVideo(ExecuteResultCallBack callback, final int flag, final String url, final int position) {
        if (deviceInfo != null && TextUtils.isEmpty(deviceInfo.getDomain()) && deviceInfo.getDLNADevice() != null) {
            LeLog.i(TAG, "DLNA setPlayVideoPosition-->" + url);
            DLNACastDevice.getInstance().pushDLNAVideo(url, callback, flag);
        } else {
            new NativeRunnable(callback, flag) {
                @Override
                public Object doInBackground() {
                    // Negative positions are refused here, before any report or traffic.
                    if (url == null || TextUtils.isEmpty(url) || position < 0) {
                        return false;
                    }
                    if (deviceInfo == null) {
                        return false;
                    }
                    ReportManager.reportCast("lelink_video", null, deviceInfo.getTvMac(), deviceInfo.getHpplayLinkName(), null);
                    String transportId = UUID.randomUUID().toString();
                    if (transportId != null) {
                        if (connectManager == null) {
                            connectManager = ReverseConnection.getInstance();
                        }
                        connectManager.setPlaySession(transportId);
                    }
                    DeviceUtils.setCastState(1);
                    StringBuffer request = new StringBuffer();
                    String data = "Content-Location: " + url + "\r\n" + "Start-Position: " + position + "\r\n" + "Content-URLID: " + transportId + "\r\n";
                    request.append("POST /play HTTP/1.1" + "\r\n");
                    request.append("User-Agent: HappyCast3,1" + "\r\n");
                    request.append("DeviceType: " + "Android" + "\r\n");
                    request.append("Content-Length: " + data.getBytes().length + "\r\n");
                    request.append("Content-Type: text/parameters" + "\r\n");
                    request.append("X-LeLink-Session-ID: " + sessionId + "\r\n");
                    try {
                        request.append("Mobile-Devices-Channel: " + "lebocast" + "\r\n");
                        request.append("Mobile-Devices-Version: " + "2.6.1" + "\r\n");
                    } catch (Exception e) {
                        LeLog.w(TAG, e);
                    }
                    try {
                        request.append("Mobile-Devices-Info: " + buildDeviceInfoJson() + "\r\n");
                    } catch (Exception e) {
                        LeLog.w(TAG, e);
                    }
                    if (DeviceUtils.getClientInfo() != null) {
                        try {
                            request.append("Client-Info: " + buildClientInfoJson(DeviceUtils.getClientInfo()) + "\r\n");
                        } catch (Exception e) {
                            LeLog.w(TAG, e);
                        }
                    }

                    request.append("\r\n");
                    request.append(data);
                    LeLog.w(TAG, request.toString());
                    String str = sendRequest(request.toString().getBytes());
                    LeLog.w(TAG, "~~~~~~~" + str);
                    // A 401 moves to playVideoWithAuth with the hashed screen code instead of
                    // retrying this method; this run returns false.
                    if (str.contains("401")) {
                        HpplayLinkControl.getInstance().sendScreenCode(new AuthorizationCodeCallBack() {
                            @Override
                            public void onAuthorizationCode(String code) {
                                authCode = DeviceUtils.md5Hex(code);
                                playVideoWithAuth(callback, flag, url, position, authCode);
                            }
                        });
                    } else if (str.contains("453")) {
                        // 453 is passed on as connectRefuse(1) and ends in false with no retry.
                        HpplayLinkControl.getInstance().connectRefuse(1);
                        return false;
                    } else if (str.contains("200 OK")) {
                        Map<String, String> info = new HashMap<>();
                        info.put("视频地址", url);
                        ReportManager.reportMap("乐联视频播放", info);
                        return true;
                    } else if (str.contains("499")) {
                        try {
                            int index = 0;
                            while (inputStream.available() == 0 && index < 30) {//30秒超时
                                Thread.sleep(1000);
                                index++;
                            }
                            if (index < 30) {
                                byte[] buf = new byte[1024];
                                int size = inputStream.read(buf);
                                if (size > 0) {
                                    String reply = new String(buf);
                                    if (reply.trim().contains("200 OK")) {
                                        String reStr2 = sendRequest(request.toString().getBytes());
                                        if (reStr2.trim().contains("200 OK")) {
                                            ReportManager.reportMap("视频播放下一集", null);
                                            return true;
                                        }
                                    }

                                }
                            }
                        } catch (Exception e) {
                            LeLog.w(TAG, e);
                        }
                    }
                    return false;
                }
            };
        }
    }

    /**
     * Posts a body the caller built to /send_videoInfo with device and client headers. When
     * playSession is given, it first becomes ReverseConnection's play session. Success is 200 OK,
     * or 499 followed within 30 s by a 200 OK and a second accepted send.
     */
    public void sendVideoInfo(ExecuteResultCallBack callback, int flag, final String videoInfo, final String playSession) {
        new NativeRunnable(callback, flag) {
            @Override
            public Object doInBackground() {
                if (videoInfo == null) {
                    return false;
                }
                if (deviceInfo == null) {
                    return false;
                }
                if (playSession != null) {
                    if (connectManager == null) {
                        connectManager = ReverseConnection.getInstance();
                    }
                    connectManager.setPlaySession(playSession);
                }
                StringBuffer request = new StringBuffer();
                request.append("POST /send_videoInfo HTTP/1.1" + "\r\n");
                request.append("User-Agent: HappyCast3,1" + "\r\n");
                // Byte count of videoInfo in the default charset; the body is appended exactly as
                // given.
                request.append("Content-Length: " + videoInfo.getBytes().length + "\r\n");
                request.append("DeviceType: " + "Android" + "\r\n");
                request.append("Content-Type: text/parameters" + "\r\n");
                request.append("X-LeLink-Session-ID: " + sessionId + "\r\n");
                request.append("Mobile-Devices-Channel: " + "lebocast" + "\r\n");
                request.append("Mobile-Devices-Version: " + "2.6.1" + "\r\n");
                try {
                    request.append("Mobile-Devices-Info: " + buildDeviceInfoJson() + "\r\n");
                } catch (Exception e) {
                    LeLog.w(TAG, e);
                }
                if (DeviceUtils.getClientInfo() != null) {
                    try {
                        request.append("Client-Info: " + buildClientInfoJson(DeviceUtils.getClientInfo()) + "\r\n");
                    } catch (Exception e) {
                        LeLog.w(TAG, e);
                    }
                }
                request.append("\r\n");
                request.append(videoInfo);
                String str = sendRequest(request.toString().getBytes()).trim();
                LeLog.w(TAG, str);
                if (str.contains("200 OK")) {
                    ReportManager.reportMap("视频播放下一集", null);
                    return true;
                } else if (str.contains("499")) {
                    try {
                        int index = 0;
                        while (inputStream.available() == 0 && index < 30) {//30秒超时
                            Thread.sleep(1000);
                            index++;
                        }
                        if (index < 30) {
                            byte[] buf = new byte[1024];
                            int size = inputStream.read(buf);
                            if (size > 0) {
                                String reply = new String(buf);
                                if (reply.trim().contains("200 OK")) {
                                    String reStr2 = sendRequest(request.toString().getBytes());
                                    if (reStr2.trim().contains("200 OK")) {
                                        ReportManager.reportMap("视频播放下一集", null);
                                        return true;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        LeLog.w(TAG, e);
                    }
                }
                return false;
            }
        };
    }

    /**
     * Applies sendDanmu's per-item encoding to every element in list order and sends all of them
     * in one request. An empty list still sends "data":[] and returns whatever the receiver
     * answers.
     */
    public void sendDanmuList(ExecuteResultCallBack callback, int flag, final List<WebPushInfo> infoList, final int type) {
        new NativeRunnable(callback, flag) {
            @Override
            public Object doInBackground() {
                if (infoList == null) {
                    return false;
                }
                if (deviceInfo == null) {
                    return false;
                }
                JSONArray array = new JSONArray();
                for (WebPushInfo info : infoList) {
                    String fontColor = info.getFontColor();
                    String underlincolor = info.getUnderlineColor();
                    String shadowcolor = info.getShadowColor();
                    String bordercolor = info.getBordercolor();

                    JSONObject data = new JSONObject();
                    try {
                        data.put("userid", info.getUserid());
                        data.put("danmakuid", info.getWebpushid());
                        data.put("name", info.getName());
                        data.put("content", info.getContent());
                        data.put("delaytime", info.getDelaytime());
                        // Overrides are read once per item, so a setDanmuFontSize or setDanmuAlpha
                        // that lands mid-loop affects only the items after it.
                        data.put("fontsize", danmuFontSize > 0 ? danmuFontSize : info.getTextsize());
                        data.put("type", info.getType());
                        data.put("padding", info.getPadding());
                        data.put("aplha", danmuAlpha > 0 ? danmuAlpha : info.getAlpha());
                        if (fontColor == null) {
                            data.put("fontcolor", 0);
                        } else {
                            data.put("fontcolor", (fontColor.length() <= 6
                                    ? (int) Long.parseLong("ff" + info.getFontColor(), 16)
                                    : (int) Long.parseLong(info.getFontColor(), 16)));
                        }

                        if (underlincolor == null) {
                            data.put("underlincolor", 0);
                        } else {
                            data.put("underlincolor",
                                    underlincolor.length() <= 6
                                            ? (int) Long.parseLong("ff"
                                            + info.getUnderlineColor(), 16)
                                            : (int) Long.parseLong(
                                            info.getUnderlineColor(), 16));
                        }
                        if (shadowcolor == null) {
                            data.put("shadowcolor", 0);
                        } else {
                            data.put("shadowcolor", (shadowcolor.length() <= 6
                                    ? (int) Long.parseLong("ff"
                                    + info.getShadowColor(), 16)
                                    : (int) Long.parseLong(info.getShadowColor(), 16)));
                        }
                        if (bordercolor == null) {
                            data.put("bordercolor", 0);
                        } else {
                            data.put("bordercolor", (bordercolor.length() <= 6
                                    ? (int) Long.parseLong("ff"
                                    + info.getBordercolor(), 16)
                                    : (int) Long.parseLong(info.getBordercolor(), 16)));
                        }
                    } catch (Exception e) {
                        LeLog.w(TAG, e);
                    }
                    array.put(data);
                }
                JSONObject parameters = new JSONObject();
                try {
                    parameters.put("type", type);
                    parameters.putOpt("data", array);
                } catch (Exception e) {
                    LeLog.w(TAG, e);
                }
                String body = parameters.toString();
                StringBuffer request = new StringBuffer();
                if (type == 1) {
                    request.append("POST /app_danmu_sendtextlive HTTP/1.1" + "\r\n");
                } else {
                    request.append("POST /app_danmu_sendtext HTTP/1.1" + "\r\n");
                }
                request.append("User-Agent: HappyCast3,1" + "\r\n");
                request.append("X-LeLink-Session-ID: " + sessionId + "\r\n");
                request.append("Content-Length: " + body.getBytes().length + "\r\n");
                request.append("X-LeLink-Session-ID: " + sessionId + "\r\n");
                request.append("DeviceType: " + "Android" + "\r\n");
                request.append("\r\n");
                request.append(body);
                LeLog.w(TAG, request.toString());
                String reStr = sendRequest(request.toString().getBytes());
                LeLog.w(TAG, reStr);
                if (reStr.contains("200 OK")) {
                    ReportManager.reportMap("弹幕发送数组数据", null);
                    return true;
                }
                return false;
            }
        };
    }

    /**
     * Sends a BackgroundPlay: Yes or No header with no body. There is no deviceInfo check, and
     * success is any reply that mentions BackgroundPlay, not a 200 OK status.
     */
    public void setBackgroundPlay(ExecuteResultCallBack callback, int flag, final boolean play) {
        new NativeRunnable(callback, flag) {
            @Override
            public Object doInBackground() {
                StringBuffer request = new StringBuffer();
                String url = "POST /BackgroundPlay HTTP/1.1\r\n";
                request.append(url);
                request.append("X-LeLink-Device-ID: " + DeviceUtils.getMacAddress() + "\r\n");
                request.append("Content-Length: 0\r\n");
                request.append("BackgroundPlay: " + (play ? "Yes" : "No") + "\r\n");
                request.append("User-Agent: " + "HappyCast3,1" + "\r\n");
                request.append("DeviceType: " + "Android" + "\r\n");
                request.append("X-LeLink-Session-ID: " + sessionId + "\r\n");
                request.append("\r\n");
                LeLog.w(TAG, request.toString());
                String string = sendRequest(request.toString().getBytes());
                LeLog.w(TAG, string);
                return string.contains("BackgroundPlay");
            }
        };
    }

    /**
     * Same binding rule as setNetWarningCallback, for the transport callback.
     */
    public void setTransportCallback(TransportCallBack callback) {
        if (callback == null) {
            return;
        }
        if (deviceInfo == null) {
            return;
        }
        if (connectManager == null) {
            connectManager = ReverseConnection.getInstance();
            connectManager.setCastDevice(deviceInfo, sessionId, stateCallback);
        }
        connectManager.setTransportCallback(callback);
    }

    /**
     * Same binding rule as setNetWarningCallback, for the ad callback passed to setAdCallback.
     */
    public void setYPHDAdCallback(YPHDAdCallBack callback) {
        if (callback == null) {
            return;
        }
        if (deviceInfo == null) {
            return;
        }
        if (connectManager == null) {
            connectManager = ReverseConnection.getInstance();
            connectManager.setCastDevice(deviceInfo, sessionId, stateCallback);
        }
        connectManager.setAdCallback(callback);
    }

    /**
     * Still non-null after closeConnection; only castConnectDevice and releaseResources change it.
     */
    public CastDeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * POST /ifypybhd with device and client headers and no body. Success is any reply containing
     * "true", not a status line.
     */
    public void requestAd(ExecuteResultCallBack callback, int flag) {
        new NativeRunnable(callback, flag) {
            @Override
            public Object doInBackground() {
                if (deviceInfo == null) {
                    return false;
                }
                StringBuffer request = new StringBuffer();
                request.append("POST /ifypybhd HTTP/1.1" + "\r\n");
                request.append("DeviceType: " + "Android" + "\r\n");
                request.append("User-Agent: " + "HappyCast3,1" + "\r\n");
                request.append("Content-Length: 0\r\n");
                request.append("X-LeLink-Session-ID: " + sessionId + "\r\n");
                try {
                    request.append("Mobile-Devices-Channel: " + "lebocast" + "\r\n");
                    request.append("Mobile-Devices-Version: " + "2.6.1" + "\r\n");
                } catch (Exception e) {
                    LeLog.w(TAG, e);
                }
                try {
                    request.append("Mobile-Devices-Info: " + buildDeviceInfoJson() + "\r\n");
                } catch (Exception e) {
                    LeLog.w(TAG, e);
                }
                if (DeviceUtils.getClientInfo() != null) {
                    try {
                        request.append("Client-Info: " + buildClientInfoJson(DeviceUtils.getClientInfo()) + "\r\n");
                    } catch (Exception e) {
                        LeLog.w(TAG, e);
                    }
                }

                request.append("\r\n");
                LeLog.w(TAG, request.toString());
                String reStr = sendRequest(request.toString().getBytes());
                LeLog.w(TAG, reStr);
                if (reStr.contains("true")) {
                    ReportManager.reportMap("优朋互动异步广告", null);
                    return true;
                }
                return false;
            }
        };
    }

    /**
     * DLNA receivers go through progressControl with the raw position; others get POST /scrub with
     * a position query and no body.
     */
    public void seekTo(ExecuteResultCallBack callback, int flag, final int position) {
        if (deviceInfo != null && TextUtils.isEmpty(deviceInfo.getDomain()) && deviceInfo.getDLNADevice() != null) {
            DLNACastDevice.getInstance().progressControl(position, callback, flag);
        } else {
            new NativeRunnable(callback, flag) {
                @Override
                public Object doInBackground() {
                    if (deviceInfo == null) {
                        return false;
                    }
                    StringBuffer request = new StringBuffer();
                    // negative positions are sent as 0
                    request.append(position < 0 ? "POST /scrub?position=0 HTTP/1.1\r\n"
                            : "POST /scrub?position=" + position + " HTTP/1.1\r\n");
                    request.append("DeviceType: " + "Android" + "\r\n");
                    request.append("User-Agent: " + "HappyCast3,1" + "\r\n");
                    request.append("X-LeLink-Session-ID: " + sessionId + "\r\n");
                    request.append("Content-Length: 0\r\n");
                    request.append("\r\n");
                    LeLog.w(TAG, request.toString());
                    String str = sendRequest(request.toString().getBytes());
                    LeLog.w(TAG, str);
                    if (str.contains("200 OK")) {
                        ReportManager.reportMap("乐联控制TV端播放进度", null);
                        return true;
                    }
                    return false;
                }
            };
        }
    }

    /**
     * Same encoding and endpoints as sendDanmu for a single item; only the report label recorded
     * on success differs.
     */
    public void sendSelfDanmu(ExecuteResultCallBack callback, int flag, final WebPushInfo info, final int type) {
        new NativeRunnable(callback, flag) {
            @Override
            public Object doInBackground() {
                if (info == null) {
                    return false;
                }
                if (deviceInfo == null) {
                    return false;
                }
                JSONArray array = new JSONArray();
                String fontColor = info.getFontColor();
                String underlincolor = info.getUnderlineColor();
                String shadowcolor = info.getShadowColor();
                String bordercolor = info.getBordercolor();

                JSONObject data = new JSONObject();
                try {
                    data.put("userid", info.getUserid());
                    data.put("danmakuid", info.getWebpushid());
                    data.put("name", info.getName());
                    data.put("content", info.getContent());
                    data.put("delaytime", info.getDelaytime());
                    data.put("fontsize", danmuFontSize > 0 ? danmuFontSize : info.getTextsize());
                    data.put("type", info.getType());
                    data.put("padding", info.getPadding());
                    data.put("aplha", danmuAlpha > 0 ? danmuAlpha : info.getAlpha());
                    if (fontColor == null) {
                        data.put("fontcolor", 0);
                    } else {
                        data.put("fontcolor", (fontColor.length() <= 6
                                ? (int) Long.parseLong("ff" + info.getFontColor(), 16)
                                : (int) Long.parseLong(info.getFontColor(), 16)));
                    }

                    if (underlincolor == null) {
                        data.put("underlincolor", 0);
                    } else {
                        data.put("underlincolor",
                                underlincolor.length() <= 6
                                        ? (int) Long.parseLong("ff"
                                        + info.getUnderlineColor(), 16)
                                        : (int) Long.parseLong(
                                        info.getUnderlineColor(), 16));
                    }
                    if (shadowcolor == null) {
                        data.put("shadowcolor", 0);
                    } else {
                        data.put("shadowcolor", (shadowcolor.length() <= 6
                                ? (int) Long.parseLong("ff"
                                + info.getShadowColor(), 16)
                                : (int) Long.parseLong(info.getShadowColor(), 16)));
                    }
                    if (bordercolor == null) {
                        data.put("bordercolor", 0);
                    } else {
                        data.put("bordercolor", (bordercolor.length() <= 6
                                ? (int) Long.parseLong("ff"
                                + info.getBordercolor(), 16)
                                : (int) Long.parseLong(info.getBordercolor(), 16)));
                    }
                } catch (Exception e) {
                    LeLog.w(TAG, e);
                }
                array.put(data);
                JSONObject parameters = new JSONObject();
                try {
                    parameters.put("type", type);
                    parameters.putOpt("data", array);
                } catch (Exception e) {
                    LeLog.w(TAG, e);
                }
                String body = parameters.toString();
                StringBuffer request = new StringBuffer();
                if (type == 1) {
                    request.append("POST /app_danmu_sendtextlive HTTP/1.1" + "\r\n");
                } else {
                    request.append("POST /app_danmu_sendtext HTTP/1.1" + "\r\n");
                }
                request.append("User-Agent: HappyCast3,1" + "\r\n");
                request.append("X-LeLink-Session-ID: " + sessionId + "\r\n");
                request.append("Content-Length: " + body.getBytes().length + "\r\n");
                request.append("DeviceType: " + "Android" + "\r\n");
                request.append("\r\n");
                request.append(body);
                LeLog.w(TAG, request.toString());
                String reStr = sendRequest(request.toString().getBytes());
                LeLog.w(TAG, reStr);
                if (reStr.contains("200 OK")) {
                    ReportManager.reportMap("弹幕自发送单组数据", null);
                    return true;
                }
                return false;
            }
        };
    }

    /**
     * Posts adPassway as the body with channel, version, device and client headers; success is a
     * 200 OK.
     */
    public void sendAdPassway(ExecuteResultCallBack callback, int flag, final String adPassway) {
        new NativeRunnable(callback, flag) {
            @Override
            public Object doInBackground() {
                if (deviceInfo == null) {
                    return false;
                }
                StringBuffer request = new StringBuffer();
                request.append("POST /adhdpassway HTTP/1.1" + "\r\n");
                request.append("DeviceType: " + "Android" + "\r\n");
                request.append("User-Agent: " + "HappyCast3,1" + "\r\n");
                // Byte count of adPassway alone, in the default charset.
                request.append("Content-Length: " + adPassway.getBytes().length + "\r\n");
                request.append("X-LeLink-Session-ID: " + sessionId + "\r\n");

                try {
                    request.append("Mobile-Devices-Channel: " + "lebocast" + "\r\n");
                    request.append("Mobile-Devices-Version: " + "2.6.1" + "\r\n");
                } catch (Exception e) {
                    LeLog.w(TAG, e);
                }

                try {
                    request.append("Mobile-Devices-Info: " + buildDeviceInfoJson() + "\r\n");
                } catch (Exception e) {
                    LeLog.w(TAG, e);
                }
                if (DeviceUtils.getClientInfo() != null) {
                    try {
                        request.append("Client-Info: " + buildClientInfoJson(DeviceUtils.getClientInfo()) + "\r\n");
                    } catch (Exception e) {
                        LeLog.w(TAG, e);
                    }
                }
                request.append("\r\n");
                request.append(adPassway);
                request.append("\r\n");
                LeLog.w(TAG, request.toString());
                String reStr = sendRequest(request.toString().getBytes());
                LeLog.w(TAG, reStr);
                if (reStr.contains("200 OK")) {
                    ReportManager.reportMap("优朋互动广告", null);
                    return true;
                }
                return false;
            }
        };
    }

    /**
     * Music push. DLNA receivers use pushDLNAMusic, which takes no start position. Others post to
     * /music_play like playVideo, without the version header. Replies map the same way: 401 to
     * playMusicWithAuth, 453 to connectRefuse(1), 499 to the 30-second wait.
     */
    public void playMusic(ExecuteResultCallBack callback, final int flag, final String url, final int position) {
        if (deviceInfo != null && TextUtils.isEmpty(deviceInfo.getDomain()) && deviceInfo.getDLNADevice() != null) {
            LeLog.i(TAG, "DLNA setPlayMusicPosition-->" + url);
            DLNACastDevice.getInstance().pushDLNAMusic(url, callback, flag);
        } else {
            new NativeRunnable(callback, flag) {
                @Override
                public Object doInBackground() {
                    if (url == null || TextUtils.isEmpty(url) || position < 0) {
                        return false;
                    }
                    if (deviceInfo == null) {
                        return false;
                    }
                    ReportManager.reportCast("lelink_music", null, deviceInfo.getTvMac(), deviceInfo.getHpplayLinkName(), null);
                    String transportId = UUID.randomUUID().toString();
                    if (transportId != null) {
                        if (connectManager == null) {
                            connectManager = ReverseConnection.getInstance();
                        }
                        connectManager.setPlaySession(transportId);
                    }
                    DeviceUtils.setCastState(1);
                    StringBuffer request = new StringBuffer();
                    String data = "Content-Location: " + url + "\r\n" + "Start-Position: " + position + "\r\n" + "Content-URLID: " + transportId + "\r\n";
                    request.append("POST /music_play HTTP/1.1" + "\r\n");
                    request.append("User-Agent: HappyCast3,1" + "\r\n");
                    request.append("DeviceType: " + "Android" + "\r\n");
                    request.append("Content-Length: " + data.getBytes().length + "\r\n");
                    request.append("Content-Type: text/parameters" + "\r\n");
                    request.append("X-LeLink-Session-ID: " + sessionId + "\r\n");
                    try {
                        request.append("Mobile-Devices-Channel: " + "lebocast" + "\r\n");
                    } catch (Exception e) {
                        LeLog.w(TAG, e);
                    }
                    try {
                        request.append("Mobile-Devices-Info: " + buildDeviceInfoJson() + "\r\n");
                    } catch (Exception e) {
                        LeLog.w(TAG, e);
                    }
                    if (DeviceUtils.getClientInfo() != null) {
                        try {
                            request.append("Client-Info: " + buildClientInfoJson(DeviceUtils.getClientInfo()) + "\r\n");
                        } catch (Exception e) {
                            LeLog.w(TAG, e);
                        }
                    }
                    request.append("\r\n");
                    request.append(data);
                    LeLog.w(TAG, request.toString());
                    String str = sendRequest(request.toString().getBytes());
                    LeLog.w(TAG, "------" + str);
                    // A 401 hands over to playMusicWithAuth with the hashed code; this run returns
                    // false.
                    if (str.contains("401")) {
                        HpplayLinkControl.getInstance().sendScreenCode(new AuthorizationCodeCallBack() {
                            @Override
                            public void onAuthorizationCode(String code) {
                                authCode = DeviceUtils.md5Hex(code);
                                playMusicWithAuth(callback, flag, url, position, authCode);
                            }
                        });
                    } else if (str.contains("453")) {
                        LeLog.d(TAG, "--connectRefuse--");
                        HpplayLinkControl.getInstance().connectRefuse(1);
                        return false;
                    } else if (str.contains("200 OK")) {
                        Map<String, String> info = new HashMap<>();
                        info.put("音频地址", url);
                        ReportManager.reportMap("乐联音频播放", info);
                        return true;
                    } else if (str.contains("499")) {
                        // Deferred-reply handling identical to playVideo's: wait up to 30 s, read
                        // once, resend on 200 OK.
                        try {
                            int index = 0;
                            while (inputStream.available() == 0 && index < 30) {
                                Thread.sleep(1000);
                                index++;
                            }
                            if (index < 30) {
                                byte[] buf = new byte[1024];
                                int size = inputStream.read(buf);
                                if (size > 0) {
                                    String reply = new String(buf);
                                    if (reply.trim().contains("200 OK")) {
                                        String reStr2 = sendRequest(request.toString().getBytes());
                                        if (reStr2.trim().contains("200 OK")) {
                                            ReportManager.reportMap("视频播放下一集", null);
                                            return true;
                                        }
                                    }

                                }
                            }
                        } catch (Exception e) {
                            LeLog.w(TAG, e);
                        }
                    }
                    return false;
                }
            };
        }
    }

    /**
     * Same per-item encoding and single request as sendDanmuList; only the report label recorded
     * on success differs.
     */
    public void sendSelfDanmuList(ExecuteResultCallBack callback, int flag, final List<WebPushInfo> infoList, final int type) {
        new NativeRunnable(callback, flag) {
            @Override
            public Object doInBackground() {
                if (infoList == null) {
                    return false;
                }
                if (deviceInfo == null) {
                    return false;
                }
                JSONArray array = new JSONArray();
                for (WebPushInfo info : infoList) {
                    String fontColor = info.getFontColor();
                    String underlincolor = info.getUnderlineColor();
                    String shadowcolor = info.getShadowColor();
                    String bordercolor = info.getBordercolor();

                    JSONObject data = new JSONObject();
                    try {
                        data.put("userid", info.getUserid());
                        data.put("danmakuid", info.getWebpushid());
                        data.put("name", info.getName());
                        data.put("content", info.getContent());
                        data.put("delaytime", info.getDelaytime());
                        data.put("fontsize", danmuFontSize > 0 ? danmuFontSize : info.getTextsize());
                        data.put("type", info.getType());
                        data.put("padding", info.getPadding());
                        data.put("aplha", danmuAlpha > 0 ? danmuAlpha : info.getAlpha());
                        if (fontColor == null) {
                            data.put("fontcolor", 0);
                        } else {
                            data.put("fontcolor", (fontColor.length() <= 6
                                    ? (int) Long.parseLong("ff" + info.getFontColor(), 16)
                                    : (int) Long.parseLong(info.getFontColor(), 16)));
                        }

                        if (underlincolor == null) {
                            data.put("underlincolor", 0);
                        } else {
                            data.put("underlincolor",
                                    underlincolor.length() <= 6
                                            ? (int) Long.parseLong("ff"
                                            + info.getUnderlineColor(), 16)
                                            : (int) Long.parseLong(
                                            info.getUnderlineColor(), 16));
                        }
                        if (shadowcolor == null) {
                            data.put("shadowcolor", 0);
                        } else {
                            data.put("shadowcolor", (shadowcolor.length() <= 6
                                    ? (int) Long.parseLong("ff"
                                    + info.getShadowColor(), 16)
                                    : (int) Long.parseLong(info.getShadowColor(), 16)));
                        }
                        if (bordercolor == null) {
                            data.put("bordercolor", 0);
                        } else {
                            data.put("bordercolor", (bordercolor.length() <= 6
                                    ? (int) Long.parseLong("ff"
                                    + info.getBordercolor(), 16)
                                    : (int) Long.parseLong(info.getBordercolor(), 16)));
                        }
                    } catch (Exception e) {
                        LeLog.w(TAG, e);
                    }
                    array.put(data);
                }
                JSONObject parameters = new JSONObject();
                try {
                    parameters.put("type", type);
                    parameters.putOpt("data", array);
                } catch (Exception e) {
                    LeLog.w(TAG, e);
                }
                String body = parameters.toString();
                StringBuffer request = new StringBuffer();
                if (type == 1) {
                    request.append("POST /app_danmu_sendtextlive HTTP/1.1" + "\r\n");
                } else {
                    request.append("POST /app_danmu_sendtext HTTP/1.1" + "\r\n");
                }
                request.append("User-Agent: HappyCast3,1" + "\r\n");
                request.append("X-LeLink-Session-ID: " + sessionId + "\r\n");
                request.append("Content-Length: " + body.getBytes().length + "\r\n");
                request.append("DeviceType: " + "Android" + "\r\n");
                request.append("\r\n");
                request.append(body);
                LeLog.w(TAG, request.toString());
                String reStr = sendRequest(request.toString().getBytes());
                LeLog.w(TAG, reStr);
                if (reStr.contains("200 OK")) {
                    ReportManager.reportMap("弹幕自发送数组数据", null);
                    return true;
                }
                return false;
            }
        };
    }

    /**
     * Relative volume step. DLNA receivers get volumeUp or volumeDown; others get POST /add_volume
     * or /sub_volume with no body.
     */
    public void adjustVolume(ExecuteResultCallBack callback, int flag, final boolean add) {
        if (deviceInfo != null && TextUtils.isEmpty(deviceInfo.getDomain()) && deviceInfo.getDLNADevice() != null) {
            LeLog.i(TAG, "DLNA setPlayVolume-->");
            if (add) {
                DLNACastDevice.getInstance().volumeUp(callback, flag);
            } else {
                DLNACastDevice.getInstance().volumeDown(callback, flag);
            }
        } else {
            new NativeRunnable(callback, flag) {
                @Override
                public Object doInBackground() {
                    if (deviceInfo == null) {
                        return false;
                    }
                    StringBuffer request = new StringBuffer();
                    request.append(add ? "POST /add_volume HTTP/1.1" + "\r\n" : "POST /sub_volume HTTP/1.1" + "\r\n");
                    request.append("DeviceType: " + "Android" + "\r\n");
                    request.append("User-Agent: " + "HappyCast3,1" + "\r\n");
                    request.append("Content-Length: " + 0 + "\r\n");
                    request.append("X-LeLink-Session-ID: " + sessionId + "\r\n");
                    request.append("\r\n");
                    LeLog.w(TAG, request.toString());
                    String str = sendRequest(request.toString().getBytes());
                    LeLog.w(TAG, str);
                    if (str.contains("200 OK")) {
                        ReportManager.reportMap("乐联控制TV端音量", null);
                        return true;
                    }
                    return false;
                }
            };
        }
    }

    /**
     * Posts the line limit as a quoted JSON string, e.g. 5 gives {"maxlines":"5"}, 16 bytes,
     * matching data.length() because the body is ASCII.
     */
    public void setDanmuMaxLines(ExecuteResultCallBack callback, int flag, final int maxLines) {
        new NativeRunnable(callback, flag) {
            @Override
            public Object doInBackground() {
                if (deviceInfo == null) {
                    return false;
                }
                StringBuffer request = new StringBuffer();
                String data = buildJsonPair("maxlines", "" + maxLines);
                request.append("POST /app_danmu_maxlines HTTP/1.1" + "\r\n");
                request.append("User-Agent: " + "HappyCast3,1" + "\r\n");
                request.append("DeviceType: " + "Android" + "\r\n");
                request.append("X-LeLink-Session-ID: " + sessionId + "\r\n");
                request.append("Content-Length: " + data.length() + "\r\n");
                request.append("\r\n");
                request.append(data);
                LeLog.w(TAG, request.toString());
                String reStr = sendRequest(request.toString().getBytes());
                LeLog.w(TAG, reStr);
                if (reStr.contains("200 OK")) {
                    ReportManager.reportMap("弹幕显示最大行数设置", null);
                    return true;
                }
                return false;
            }
        };
    }

    /**
     * Play and pause are sent as a playback rate: value 1.000000 resumes and 0.000000 pauses. DLNA
     * receivers use play or pause instead.
     */
    public void setPlayPause(ExecuteResultCallBack callback, int flag, final boolean play) {
        if (deviceInfo != null && TextUtils.isEmpty(deviceInfo.getDomain()) && deviceInfo.getDLNADevice() != null) {
            if (play) {
                DLNACastDevice.getInstance().play(callback, flag);
            } else {
                DLNACastDevice.getInstance().pause(callback, flag);
            }
        } else {
            new NativeRunnable(callback, flag) {
                @Override
                public Object doInBackground() {
                    if (deviceInfo == null) {
                        return false;
                    }
                    StringBuffer request = new StringBuffer();
                    request.append(play ? "POST /rate?value=1.000000 HTTP/1.1" + "\r\n" : "POST /rate?value=0.000000 HTTP/1.1" + "\r\n");
                    request.append("DeviceType: " + "Android" + "\r\n");
                    request.append("User-Agent: " + "HappyCast3,1" + "\r\n");
                    request.append("Content-Length: " + 0 + "\r\n");
                    request.append("X-LeLink-Session-ID: " + sessionId + "\r\n");
                    request.append("\r\n");
                    LeLog.w(TAG, request.toString());
                    String str = sendRequest(request.toString().getBytes());
                    LeLog.w(TAG, str);
                    if (str.contains("200 OK")) {
                        ReportManager.reportMap("乐联控制TV端播放暂停", null);
                        return true;
                    }
                    return false;
                }
            };
        }

    }

    /**
     * Reports ReverseConnection's state, not the command socket's; false until some method has
     * obtained a ReverseConnection, and again after releaseResources.
     */
    public boolean isConnected() {
        if (connectManager != null) {
            return connectManager.isConnected();
        }
        return false;
    }

    /**
     * show picks /app_danmu_show or /app_danmu_hide, with no body; success is a 200 OK.
     */
    public void setDanmuShow(ExecuteResultCallBack callback, int flag, final boolean show) {
        new NativeRunnable(callback, flag) {
            @Override
            public Object doInBackground() {
                StringBuffer request = new StringBuffer();
                // The request line is built before the device check, but nothing is sent without a
                // device.
                request.append(show ? "POST /app_danmu_show HTTP/1.1\r\n" : "POST /app_danmu_hide HTTP/1.1\r\n");
                if (deviceInfo == null) {
                    return false;
                }
                request.append("User-Agent: " + "HappyCast3,1" + "\r\n");
                request.append("X-LeLink-Session-ID: " + sessionId + "\r\n");
                request.append("Content-Length: " + "0" + "\r\n");
                request.append("DeviceType: " + "Android" + "\r\n");
                request.append("\r\n");
                LeLog.w(TAG, request.toString());
                String reStr = sendRequest(request.toString().getBytes());
                LeLog.w(TAG, reStr);
                if (reStr.contains("200 OK")) {
                    ReportManager.reportMap("弹幕显示设置", null);
                    return true;
                }
                return false;
            }
        };
    }

    /**
     * Music push counts as supported when the features value in binary is longer than 7 digits,
     * i.e. it is at least 128. 130 gives "10000010" (8 digits, true); 127 gives "1111111" (7
     * digits, false). A negative value prints as 32 digits and counts as supported.
     */
    public boolean isHasMusicPush() {
        if (deviceInfo != null) {
            String featuresStr = Integer.toBinaryString(deviceInfo.getFeatures());
            LeLog.w(TAG, "---isHasMusicPush---" + featuresStr);
            if (featuresStr != null) {
                if (featuresStr.length() <= 7) {
                    return false;
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Stores an alpha override locally and sends nothing to the receiver; it applies to danmu sent
     * afterwards. Values are clamped to 0..255, so 300 becomes 255 and -5 becomes 0, and 0 lets
     * items keep their own alpha.
     */
    public void setDanmuAlpha(ExecuteResultCallBack callback, int flag, final int alpha) {
        new NativeRunnable(callback, flag) {
            @Override
            public Object doInBackground() {
                if (deviceInfo == null) {
                    return false;
                }
                danmuAlpha = alpha;
                if (danmuAlpha > 255) {
                    danmuAlpha = 255;
                }
                if (danmuAlpha < 0) {
                    danmuAlpha = 0;
                }
                ReportManager.reportMap("弹幕透明度设置", null);
                return true;
            }
        };
    }

    /**
     * Video push counts as supported when the features value in binary is longer than 6 digits,
     * i.e. it is at least 64. 64 gives "1000000" (true); 63 gives "111111" (false).
     */
    public boolean isHasVideoPush() {
        if (deviceInfo != null) {
            String featuresStr = Integer.toBinaryString(deviceInfo.getFeatures());
            if (featuresStr != null) {
                if (featuresStr.length() <= 6) {
                    return false;
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Local override only, with no request. Sizes below 1 return false and keep the previous
     * override.
     */
    public void setDanmuFontSize(ExecuteResultCallBack callback, int flag, final int size) {
        new NativeRunnable(callback, flag) {
            @Override
            public Object doInBackground() {
                if (deviceInfo == null) {
                    return false;
                }
                if (size < 1) {
                    return false;
                }
                danmuFontSize = size;
                ReportManager.reportMap("弹幕文字大小设置", null);
                return true;
            }
        };
    }

    /**
     * play true resumes danmu through /app_danmu_resume, false pauses it through /app_danmu_pause;
     * the request has no body.
     */
    public void setDanmuPause(ExecuteResultCallBack callback, int flag, final boolean play) {
        new NativeRunnable(callback, flag) {
            @Override
            public Object doInBackground() {
                StringBuffer request = new StringBuffer();
                request.append(play ? "POST /app_danmu_resume HTTP/1.1\r\n" : "POST /app_danmu_pause HTTP/1.1\r\n");
                if (deviceInfo == null) {
                    return false;
                }
                request.append("User-Agent: " + "HappyCast3,1" + "\r\n");
                request.append("X-LeLink-Session-ID: " + sessionId + "\r\n");
                request.append("Content-Length: " + "0" + "\r\n");
                request.append("DeviceType: " + "Android" + "\r\n");
                request.append("\r\n");
                LeLog.w(TAG, request.toString());
                String reStr = sendRequest(request.toString().getBytes());
                LeLog.w(TAG, reStr);
                if (reStr.contains("200 OK")) {
                    ReportManager.reportMap("弹幕播放暂停设置", null);
                    return true;
                }
                return false;
            }
        };
    }


    /**
     * Tears down the command socket and closes ReverseConnection, but keeps deviceInfo, sessionId
     * and the stream references, so the next command reconnects through sendRequest. It also
     * clears deviceCallback and, when a context is stored, fires ReportManager.reportStart in a
     * NativeRunnable. Each close failure is logged, and the later closes still run.
     */
    public void closeConnection() {
        deviceCallback = null;
        LeLog.d(TAG, "------closeHpplayLink------");
        if (context != null) {
            new NativeRunnable(null, 0) {
                @Override
                public Object doInBackground() {
                    ReportManager.reportStart(context);
                    return null;
                }
            };
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                LeLog.w(TAG, e);
            }
        }
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                LeLog.w(TAG, e);
            }
        }
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                LeLog.w(TAG, e);
            }
        }
        // ReverseConnection is only closed here; the reference is kept so initSocket can re-arm
        // it.
        if (connectManager != null) {
            connectManager.close();
        }
    }

    /**
     * Sends "Watermark-Location: <location>" as the body with device and client headers.
     * Content-Length is data.length() of that ASCII text: location 2 gives 21.
     */
    public void setWatermark(ExecuteResultCallBack callback, int flag, final int location) {
        new NativeRunnable(callback, flag) {
            @Override
            public Object doInBackground() {
                if (deviceInfo == null) {
                    return false;
                }
                String data = "Watermark-Location: " + location;
                StringBuffer request = new StringBuffer();
                request.append("POST /setwatermark HTTP/1.1" + "\r\n");
                request.append("DeviceType: " + "Android" + "\r\n");
                request.append("User-Agent: " + "HappyCast3,1" + "\r\n");
                request.append("Content-Length: " + data.length() + "\r\n");
                request.append("X-LeLink-Session-ID: " + sessionId + "\r\n");
                try {
                    request.append("Mobile-Devices-Channel: " + "lebocast" + "\r\n");
                    request.append("Mobile-Devices-Version: " + "2.6.1" + "\r\n");
                } catch (Exception e) {
                    LeLog.w(TAG, e);
                }
                try {
                    request.append("Mobile-Devices-Info: " + buildDeviceInfoJson() + "\r\n");
                } catch (Exception e) {
                    LeLog.w(TAG, e);
                }
                if (DeviceUtils.getClientInfo() != null) {
                    try {
                        request.append("Client-Info: " + buildClientInfoJson(DeviceUtils.getClientInfo()) + "\r\n");
                    } catch (Exception e) {
                        LeLog.w(TAG, e);
                    }
                }

                request.append("\r\n");
                request.append(data);
                request.append("\r\n");
                LeLog.w(TAG, request.toString());
                String reStr = sendRequest(request.toString().getBytes());
                LeLog.w(TAG, reStr);
                if (reStr.contains("200 OK")) {
                    ReportManager.reportMap("水印设置", null);
                    return true;
                }
                return false;
            }
        };
    }

    /**
     * Posts the overlap flag as a quoted JSON string, e.g. {"overtext":"true"}, 19 bytes, matching
     * data.length() because the body is ASCII.
     */
    public void setDanmuOverlap(ExecuteResultCallBack callback, int flag, final boolean overlap) {
        new NativeRunnable(callback, flag) {
            @Override
            public Object doInBackground() {
                if (deviceInfo == null) {
                    return false;
                }
                StringBuffer request = new StringBuffer();
                String data = buildJsonPair("overtext", "" + overlap);
                request.append("POST /app_danmu_overtext HTTP/1.1" + "\r\n");
                request.append("User-Agent: " + "HappyCast3,1" + "\r\n");
                request.append("DeviceType: " + "Android" + "\r\n");
                request.append("X-LeLink-Session-ID: " + sessionId + "\r\n");
                request.append("Content-Length: " + data.length() + "\r\n");
                request.append("\r\n");
                request.append(data);
                LeLog.w(TAG, request.toString());
                String reStr = sendRequest(request.toString().getBytes());
                LeLog.w(TAG, reStr);
                if (reStr.contains("200 OK")) {
                    ReportManager.reportMap("弹幕是否重叠设置", null);
                    return true;
                }
                return false;
            }
        };
    }


    /**
     * Full reset. It closes the connection, releases and forgets ReverseConnection, and clears
     * both callbacks and authCode. deviceInfo and the shared cast-device info are cleared only
     * when DeviceUtils.isOwnPackage(context) is true; otherwise the device stays set and later
     * commands can reconnect to it.
     */
    public void releaseResources() {
        LeLog.d(TAG, "------releaseLeReversed------");
        closeConnection();
        if (connectManager != null) {
            connectManager.release();
            connectManager = null;
        }
        if (DeviceUtils.isOwnPackage(context)) {
            deviceInfo = null;
            DeviceUtils.setCastDeviceInfo(null);
        }
        deviceCallback = null;
        stateCallback = null;
        authCode = null;
    }

    /**
     * Posts the bottom flag as a quoted JSON string, e.g. {"isbottom":"false"}, 20 bytes, matching
     * data.length() because the body is ASCII.
     */
    public void setDanmuBottom(ExecuteResultCallBack callback, int flag, final boolean bottom) {
        new NativeRunnable(callback, flag) {
            @Override
            public Object doInBackground() {
                if (deviceInfo == null) {
                    return false;
                }
                StringBuffer request = new StringBuffer();
                String data = buildJsonPair("isbottom", "" + bottom);
                request.append("POST /app_danmu_isbottom HTTP/1.1" + "\r\n");
                request.append("User-Agent: " + "HappyCast3,1" + "\r\n");
                request.append("DeviceType: " + "Android" + "\r\n");
                request.append("X-LeLink-Session-ID: " + sessionId + "\r\n");
                request.append("Content-Length: " + data.length() + "\r\n");
                request.append("\r\n");
                request.append(data);
                LeLog.w(TAG, request.toString());
                String reStr = sendRequest(request.toString().getBytes());
                LeLog.w(TAG, reStr);
                if (reStr.contains("200 OK")) {
                    ReportManager.reportMap("弹幕弹幕是否底部设置", null);
                    return true;
                }
                return false;
            }
        };
    }

    /**
     * Returns the listener set by castConnectDevice; null after releaseResources, or before any
     * device was chosen.
     */
    public ConnectStateCallback getConnectStateCallback() {
        return stateCallback;
    }
}
