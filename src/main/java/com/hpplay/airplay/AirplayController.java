/*
 * Drives a media receiver over one TCP connection to the device's port, sending hand-built HTTP
 * requests to play video, audio or other media, show photos, stop playback and poll progress. A
 * play request without authorization first restarts a PlaybackThread and waits until a broadcast
 * sets reverseReady, and only then sends. A 401 reply fetches a screen code, stores its MD5 hex as
 * authorization and replays the last request, chosen by requestType, with mediaUrl and
 * startPosition. Local file paths are rewritten to URLs on port 8080 of this device, where the
 * constructor starts a LocalFileServer. A HandlerThread polls /scrub once a second while the
 * receiver reports playing, and rebroadcasts position and duration.
 */
package com.hpplay.airplay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.ParcelFileDescriptor;

import com.hpplay.report.ReportManager;
import com.hpplay.bean.CastDeviceInfo;
import com.hpplay.callback.AuthorizationCodeCallBack;
import com.hpplay.link.HpplayLinkControl;
import com.hpplay.utils.DeviceUtils;
import com.hpplay.utils.HttpUtil;
import com.hpplay.utils.LeLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AirplayController {
    private static final String TAG = "AirplayController";
    /**
     * Handler bound to the ProgressThread looper; message 222 drives the once-a-second poll. A new
     * one replaces it each time startProgressThread runs.
     */
    private Handler progressHandler;
    /**
     * The input and output streams both work on the descriptor taken from socket; connectSocket
     * sets all of these and disconnectSocket clears them.
     */
    private ParcelFileDescriptor parcelFileDescriptor;
    private FileDescriptor fileDescriptor;
    private FileOutputStream outputStream;
    private ParcelFileDescriptor.AutoCloseInputStream inputStream;
    private CastDeviceInfo deviceInfo;
    /**
     * Together with duration, holds values in milliseconds from the last /scrub reply; both are
     * reset to 0 on stop and before each new play request.
     */
    private int position = 0;
    protected BroadcastReceiver receiver = null;
    private Socket socket = null;
    private int duration = 0;
    private int retryCount = 0;
    /**
     * Random UUID per controller, sent as X-LeLink-Session-ID on every request and used as the
     * file name in rewritten local URLs; assetKey holds the same value.
     */
    private String sessionId = "";
    private String assetKey = "";
    /**
     * True after a paused broadcast or a stop; the progress handler checks it and does not
     * reschedule the poll while it is set.
     */
    private boolean scrubPaused = false;
    /**
     * Written by the broadcast receiver on the main thread and polled by awaitReverseReady on the
     * caller's thread, hence volatile.
     */
    private volatile boolean reverseReady = false;
    private ProgressThread progressThread = null;
  private PlaybackThread playbackThread = null;

  /**
   * Media kind sent in the scrub broadcast: 1 for playMedia, 2 for sendVideo, 3 for both audio
   * calls.
   */
  private int playType;
  /**
   * Which public call a 401 replays: 0 sendVideo, 1 playAudioAt, 2 playAudio, 3 showPhotoFile, 4
   * showPhotoUrl, 5 playMedia. A 200 reply sets it back to -1 and also clears mediaUrl and
   * startPosition.
   */
  private int requestType = -1;
  private String mediaUrl;
  private float startPosition;
  /**
   * MD5 hex of the screen code. When non-null it is sent as the Authorization header and play
   * calls skip the reverse-connection wait; any 200 or 401 reply clears it.
   */
  private String authorization = null;
  private boolean authRequested = false;
  private com.hpplay.airplay.http.server.LocalFileServer server;

  /**
   * Creates the session ID, starts the local HTTP server and registers the broadcast receiver; the
   * socket is not opened here but on the first request through ensureConnected.
   */
  public AirplayController(CastDeviceInfo deviceInfo) {
    this.deviceInfo = deviceInfo;
    sessionId = UUID.randomUUID().toString();
    assetKey = sessionId;

    startHttpServer();

        // Clears the media URL held by DeviceUtils before any request of this controller runs.
        DeviceUtils.setMediaUrl(null);

        try {
            if (receiver != null) {
                HpplayLinkControl.getInstance().getContext().unregisterReceiver(receiver);
                receiver = null;
            }
        } catch (Exception e) {
            LeLog.w(TAG, e);
        }

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // This broadcast ends the wait in awaitReverseReady for a play call that is
                // blocked on it.
                if (action.equals("com.hpplaysdk.happycast.airplayreverseok")) {
                    reverseReady = true;
                } else if (action.equals("com.hpplaysdk.happycast.airplaystopped")
                        || action.equals("com.hpplaysdk.happycast.airplayerror")
                        || action.equals("com.hpplaysdk.happycast.airplayended")) {
                    // Any end of playback stops the PlaybackThread; the progress thread keeps
                    // running, but the poll is not re-triggered until a playing broadcast arrives.
                    stopPlaybackThread();
                } else if (action.equals("com.hpplaysdk.happycast.airplayplaying")) {
                    scrubPaused = false;
                    if (progressThread != null) {
                        // Once the progress thread has quit, its looper no longer runs, so playing
                        // broadcasts stop restarting the poll.
                        if (!progressThread.isAlive()) {
                            return;
                        }
                        // Pending 222 messages are removed before one is sent, so only one
                        // once-a-second chain runs even when playing is reported several times.
                        while (progressHandler.hasMessages(222)) {
                            progressHandler.removeMessages(222);
                        }
                    } else {
                        // No progress thread yet: starting it also creates progressHandler, which
                        // is checked before use.
                        startProgressThread();
                        if (progressHandler == null) {
                            return;
                        }
                        while (progressHandler.hasMessages(222)) {
                            progressHandler.removeMessages(222);
                        }
                    }
                    progressHandler.sendEmptyMessage(222);
                } else if (action.equals("com.hpplaysdk.happycast.airplaypaused")) {
                    // Does not remove the pending message; the chain ends when that message is
                    // handled, and the next playing broadcast restarts it.
                    scrubPaused = true;
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.hpplaysdk.happycast.airplayreverseok");
        // disconnectdevice is registered but has no branch in onReceive, so it is ignored.
        filter.addAction("com.hpplaysdk.happycast.disconnectdevice");
        filter.addAction("com.hpplaysdk.happycast.airplaystopped");
        filter.addAction("com.hpplaysdk.happycast.airplayerror");
        filter.addAction("com.hpplaysdk.happycast.airplayended");
        filter.addAction("com.hpplaysdk.happycast.airplayplaying");
        filter.addAction("com.hpplaysdk.happycast.airplaypaused");
        // With no context the receiver is not registered, and none of these broadcasts reach the
        // controller.
        if (HpplayLinkControl.getInstance().getContext() != null) {
            HpplayLinkControl.getInstance().getContext().registerReceiver(receiver, filter);
        }
    }

    /** Waits up to 5 s until the receiver reports that the reverse connection is ready. */
    private void awaitReverseReady() {
        // Polls the volatile flag in 10 ms steps. An interrupt is logged and the wait goes on
        // until the flag is set or 5 s pass, so callers read reverseReady afterward to tell
        // success from timeout.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            if (reverseReady || System.currentTimeMillis() > end) {
                break;
            } else {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException ex) {
                    LeLog.w(TAG, ex);
                }
            }
        }
    }

    /**
     * Writes one request and reads at most 2048 bytes of reply in a single read. Returns false if
     * no reply arrives within about a second, on a 401 or on an exception. Synchronized so this
     * write-then-read pair does not interleave with the other synchronized socket users. The
     * method argument changes nothing, since only the default branch exists.
     */
    private synchronized boolean sendDataStream(int method, String url, byte[] header, byte[] media) {
        LeLog.d(TAG, "sendDataStream url=" + url);
        boolean ret = true;
        authRequested = false;
        switch (method) {
            default:
                try {
                    byte[] buffer = new byte[2048];
                    LeLog.d(TAG, "~~~~~~sendDataStream~~~~~~mLocalFileOutputStream~~~~~~" + new String(header));
                    if (outputStream != null) {
                        outputStream.write(header);
                        outputStream.write(media);
                        outputStream.flush();
                        // The 20 ms pause lets the reply begin to arrive before available() is
                        // first checked.
                        Thread.sleep(20);

                        int count = inputStream.available();
                        LeLog.d(TAG, "before sleep-->" + (count));
                        ret = count != 0;
                        if (!ret) {
                            // Give the receiver up to about a second to answer before reconnecting
                            for (int i = 0; i < 10 && count == 0; i++) {
                                count = inputStream.available();
                                Thread.sleep(100);
                            }
                            LeLog.d(TAG, "after sleep-->" + (count));
                            if (count == 0) {
                                // nothing was sent on the fresh socket: this request failed
                                connectSocket();
                                return false;
                            } else {
                                ret = true;
                            }

                        }
                        // One read takes whatever has arrived, up to 2048 bytes; only the first
                        // line of it, the status line, is examined.
                        count = inputStream.read(buffer);
                        LeLog.d(TAG, "~~~~~~sendDataStream~~~~~~url~~~~~~" + url);
                        if (count > 0) {
                            String header_text = new String(buffer, 0, count);
                            LeLog.d(TAG, "~~~~~~sendDataStream~~~~~~~~~~~~" + header_text);

                            String[] raw = header_text.split("\r\n");
                            if (raw.length > 0) {
                                String title = raw[0];
                                // The status is matched by substring on the first line, for
                                // example "HTTP/1.1 200 OK" contains 200. Clearing the replay
                                // state here stops a later 401 from repeating an old request.
                                if (title.contains("200")) {
                                    authorization = null;
                                    requestType = -1;
                                    mediaUrl = null;
                                    startPosition = 0.0f;
                                } else if (title.contains("401")) {
                                    authorization = null;
                                    if (!authRequested) {
                                        authRequested = true;
                                        // Ask for the screen code, then repeat the last request with authorization
                                        HpplayLinkControl.getInstance().sendScreenCode(new AuthorizationCodeCallBack() {
                                            @Override
                                            public void onAuthorizationCode(String auth) {
                                                // The code's MD5 hex becomes the Authorization value
                                                // for every later request until a 200 or 401 reply
                                                // clears it.
                                                authorization = DeviceUtils.md5Hex(auth);
                                                // The replay runs on a new thread, not on the
                                                // callback's thread. With authorization now set, the
                                                // replayed call sends directly without waiting for
                                                // reverseReady.
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (requestType == 0) {
                                                            sendVideo(mediaUrl);
                                                        } else if (requestType == 1) {
                                                            playAudioAt(mediaUrl, null, startPosition);
                                                        } else if (requestType == 2) {
                                                            playAudio(mediaUrl, null);
                                                        } else if (requestType == 3) {
                                                            showPhotoFile(mediaUrl);
                                                        } else if (requestType == 4) {
                                                            showPhotoUrl(mediaUrl);
                                                        } else if (requestType == 5) {
                                                            playMedia(mediaUrl);
                                                        }
                                                    }
                                                }).start();
                                            }
                                        });
                                        return false;
                                    }
                                    return false;
                                } else if (title.contains("453")) {
                                    DeviceUtils.sendBroadcast("com.hpplaysdk.happycast.connectoccupy");
                                    LeLog.d(TAG, "--connectRefuse--");
                                    HpplayLinkControl.getInstance().connectRefuse(2);
                                }
                            }
                        }
                    }
                    return ret;
                } catch (Exception x) {
                    LeLog.w(TAG, x);
                }
                return false;

        }
    }

    private void startHttpServer() {
        // The list starts empty, so the server always gets the process's current directory as its
        // only root.
        List<File> rootDirs = new ArrayList();
        if (rootDirs.isEmpty()) {
            rootDirs.add(new File(".").getAbsoluteFile());
        }

        // Port 8080 here must match the port written into rewritten local URLs in the play
        // methods.
        server = new com.hpplay.airplay.http.server.LocalFileServer(null, 8080, rootDirs, false, null);
        try {
            server.start();
        } catch (Exception ex) {
            LeLog.w(TAG, ex);
        }

        LeLog.d(TAG, "--Server started---");
    }

    /**
     * Connects only when no socket object exists. A failed connect leaves socket set but
     * outputStream null, which is why callers also check outputStream.
     */
    private synchronized void ensureConnected() {
        if (socket == null) {
            connectSocket();
        }

        if (progressThread == null) {
            startProgressThread();
        }
    }

    /**
     * Creates the HandlerThread only once but builds a new Handler on every call; getLooper blocks
     * until the thread's looper is prepared.
     */
    private synchronized void startProgressThread() {
        if (progressThread == null) {
            progressThread = new ProgressThread("Progressthread");
            progressThread.start();
        }

        progressHandler = new Handler(progressThread.getLooper(), progressThread);
    }

    /**
     * Always tears down the current connection first, so each call replaces any live socket.
     * Connect times out after 5 s; on failure the exception is logged and the streams stay null,
     * which later calls read as not connected.
     */
    private synchronized void connectSocket() {
        disconnectSocket();
        if (deviceInfo == null) {
            return;
        }
        try {
            socket = new Socket();
            LeLog.d(TAG, "connect: " + deviceInfo.getDeviceIp() + "-------------" + deviceInfo.getHpplayPort());
            socket.connect(new InetSocketAddress(deviceInfo.getDeviceIp(), deviceInfo.getHpplayPort()), 5000);
            // Both streams wrap the descriptor taken from the socket, so requests and replies pass
            // through it rather than through the socket's own streams.
            parcelFileDescriptor = ParcelFileDescriptor.fromSocket(socket);
            inputStream = new ParcelFileDescriptor.AutoCloseInputStream(parcelFileDescriptor);
            fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            outputStream = new FileOutputStream(fileDescriptor);
        } catch (Exception ex) {
            LeLog.w(TAG, ex);
        }
    }

    /**
     * Closes the socket and the output stream and drops the other references. Returns false if a
     * close throws, and the fields after that point then keep their values.
     */
    private synchronized boolean disconnectSocket() {
        LeLog.d(TAG, "---------disconnect-----------");
        try {
            if (socket != null) {
                socket.close();
                socket = null;
            }
            if (inputStream != null) {
                inputStream = null;
            }
            if (parcelFileDescriptor != null) {
                parcelFileDescriptor = null;
            }
            if (fileDescriptor != null) {
                fileDescriptor = null;
            }
            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }
        } catch (IOException e) {
            LeLog.w(TAG, e);
            return false;
        }

        return true;
    }

    /**
     * Plays audio from position 0; title is not used. Sends /stop first, then /play. Without
     * authorization the request goes out only if reverseReady is set within 5 s of starting a new
     * PlaybackThread; otherwise nothing is sent.
     */
    public void playAudio(String url, String title) {
        playType = 3;
        ensureConnected();
        // ensureConnected does not reconnect while a socket object exists, so a stream left
        // missing by a failed connect is retried here.
        if (outputStream == null) {
            connectSocket();
        }
        // Recorded before sending so that a 401 reply can replay this call.
        requestType = 2;
        stopPlayback();

        DeviceUtils.setMediaUrl(url);
        if (!url.contains("://")) {
            // Local files are served by the built-in HTTP server
            String filename = url.substring(url.lastIndexOf("/") + 1);
            String type = filename.contains(".") ? filename.substring(filename.lastIndexOf(".")) : "";
            url = "http://" + DeviceUtils.getLocalIp() + ":8080/" + sessionId + type;
        }

        // The rewritten URL is stored, so a 401 replay passes an http URL and skips the rewrite.
        mediaUrl = url;
        LeLog.d(TAG, url + "----------" + DeviceUtils.getMediaUrl());
        if (authorization != null) {
            // Content-Length counts the bytes of command from getBytes, the same encoding used for
            // the body, so header and body agree.
            String command = "Content-Location: " + url + "\r\nStart-Position: " + 0 + "\r\n\r\n";
            String header = "POST /play HTTP/1.1\r\n" + "Content-Type: text/parameters\r\n" + "Content-Length: " + command.getBytes().length + "\r\n" + "User-Agent: " + "HappyCast/Audio 1.0" + "\r\n" + "Authorization: " + authorization + "\r\n" + "DeviceType: " + "Android" + "\r\n" + "X-LeLink-Session-ID: " + sessionId + "\r\n\r\n";
            sendDataStream(3, url, header.getBytes(), command.getBytes());
        } else {
            // Cleared before the new PlaybackThread starts, so only a reverse-ready broadcast from
            // this attempt ends the wait.
            reverseReady = false;
      if (playbackThread != null) {
        playbackThread.stopThread();
        playbackThread = null;
      }
      playbackThread = new PlaybackThread(deviceInfo, sessionId, 3);
      playbackThread.start();

            awaitReverseReady();

            if (reverseReady) {
                position = 0;
                duration = 0;
                String command = "Content-Location: " + url + "\r\nStart-Position: " + 0 + "\r\n\r\n";
                String header = "POST /play HTTP/1.1\r\n" + "Content-Type: text/parameters\r\n" + "Content-Length: " + command.getBytes().length + "\r\n" + "User-Agent: " + "HappyCast/Audio 1.0" + "\r\n" + "DeviceType: " + "Android" + "\r\n" + "X-LeLink-Session-ID: " + sessionId + "\r\n\r\n";
                sendDataStream(3, url, header.getBytes(), command.getBytes());
            }
        }
    }

    /**
     * Same flow as playAudio but starts at startPosition, which is also stored for a 401 replay. A
     * value of 12.5f is written as "Start-Position: 12.5".
     */
    public void playAudioAt(String url, String title, float startPosition) {
        playType = 3;
        ensureConnected();
        if (outputStream == null) {
            connectSocket();
        }
        requestType = 1;
        stopPlayback();

        DeviceUtils.setMediaUrl(url);
        if (!url.contains("://")) {
            String filename = url.substring(url.lastIndexOf("/") + 1);
            String type = filename.contains(".") ? filename.substring(filename.lastIndexOf(".")) : "";
            url = "http://" + DeviceUtils.getLocalIp() + ":8080/" + sessionId + type;
        }
        mediaUrl = url;
        this.startPosition = startPosition;
        LeLog.d(TAG, url + "----------" + DeviceUtils.getMediaUrl());
        if (authorization != null) {
            String command = "Content-Location: " + url + "\r\nStart-Position: " + startPosition + "\r\n\r\n";
            String header = "POST /play HTTP/1.1\r\n" + "Content-Type: text/parameters\r\n" + "Content-Length: " + command.getBytes().length + "\r\n" + "User-Agent: " + "HappyCast/Audio 1.0" + "\r\n" + "DeviceType: " + "Android" + "\r\n" + "Authorization: " + authorization + "\r\n" + "X-LeLink-Session-ID: " + sessionId + "\r\n\r\n";
            sendDataStream(3, url, header.getBytes(), command.getBytes());
        } else {
            reverseReady = false;
            if (playbackThread != null) {
                playbackThread.stopThread();
                playbackThread = null;
            }
            playbackThread = new PlaybackThread(deviceInfo, sessionId, 3);
            playbackThread.start();
            awaitReverseReady();

            if (reverseReady) {
                position = 0;
                duration = 0;
                String command = "Content-Location: " + url + "\r\nStart-Position: " + startPosition + "\r\n\r\n";
                String header = "POST /play HTTP/1.1\r\n" + "Content-Type: text/parameters\r\n" + "Content-Length: " + command.getBytes().length + "\r\n" + "DeviceType: " + "Android" + "\r\n" + "User-Agent: " + "HappyCast/Audio 1.0" + "\r\n" + "X-LeLink-Session-ID: " + sessionId + "\r\n\r\n";
                sendDataStream(3, url, header.getBytes(), command.getBytes());
            }
        }
    }

    /**
     * Unregisters the receiver and quits the progress thread, which also stops the playback
     * thread. Then it stops the local server and closes the socket, returning what
     * disconnectSocket returns.
     */
    public boolean release() {
        try {
            if (receiver != null) {
                HpplayLinkControl.getInstance().getContext().unregisterReceiver(receiver);
                receiver = null;
            }
        } catch (Exception e) {
            LeLog.w(TAG, e);
        }

        stopProgressThread();
        if (server != null) {
            server.stop();
        }

        return disconnectSocket();
    }

    /**
     * Decodes the file, re-encodes it as JPEG at quality 100 and sends it with PUT /photo,
     * returning the result of sendDataStream. Returns false for a missing file, for a decode that
     * fails or runs out of memory, and for a compress error.
     */
    public boolean showPhotoFile(String url) {
        ensureConnected();
        if (outputStream == null) {
            connectSocket();
        }

        // Stored before stopPlayback so that a 401 reply replays this call with the same path.
        mediaUrl = url;
        requestType = 3;

        stopPlayback();

        byte[] bytes = null;
        File file = new File(url);
        if (file.exists()) {
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeFile(url);
            } catch (OutOfMemoryError e) {
                LeLog.w(TAG, e);
            }

            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                if (bitmap != null) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    bytes = baos.toByteArray();
                }
            } catch (Exception e) {
                LeLog.w(TAG, e);
                return false;
            }

      if (bytes == null) return false;
      // The asset key is also sent as the session ID header value, and Content-Length is the JPEG
      // byte count.
      String header = "PUT /photo HTTP/1.1\r\n" + "X-LeLink-AssetKey: " + assetKey + "\r\n" + "Content-Length: " + bytes.length + "\r\n" + "User-Agent: " + "MediaControl/1.0" + "\r\n" + "DeviceType: " + "Android" + "\r\n" + "X-LeLink-Session-ID: " + assetKey + "\r\n\r\n";
      if (authorization != null) {
        header = "PUT /photo HTTP/1.1\r\n" + "X-LeLink-AssetKey: " + assetKey + "\r\n" + "Content-Length: " + bytes.length + "\r\n" + "User-Agent: " + "MediaControl/1.0" + "\r\n" + "DeviceType: " + "Android" + "\r\n" + "Authorization: " + authorization + "\r\n" + "X-LeLink-Session-ID: " + assetKey + "\r\n\r\n";
      }
      return sendDataStream(5, url, header.getBytes(), bytes);
        }
        return false;
    }

    /**
     * Sends GET /scrub, parses one read of the reply and broadcasts the values with playType. It
     * runs on the progress thread once a second while polling, and it is synchronized so its read
     * cannot take another request's reply. Any exception drops the connection; the next call then
     * reconnects because outputStream is null.
     */
    public synchronized void reportProgress() {
        if (outputStream == null) {
            connectSocket();
        }
        int count = -1;
        byte[] buffer = new byte[2048];
        String header;
        header = "GET /scrub HTTP/1.1\r\n" + "Content-Type: text/x-LeLink-plist+xml\r\n" + "Content-Length: 0\r\n" + "DeviceType: " + "Android" + "\r\n" + "User-Agent: " + "MediaControl/1.0" + "\r\n" + "X-LeLink-Session-ID: " + sessionId + "\r\n\r\n";
        try {
            if (outputStream != null) {
                outputStream.write(header.getBytes());
                outputStream.flush();
                count = inputStream.read(buffer);
                // -1 means the stream has ended; nothing is parsed or broadcast.
                if (count == -1) {
                    return;
                }
                String ret = new String(buffer, 0, count);
                String[] lines = ret.split("\r\n");
                for (int x = 0; x < lines.length; x++) {
                    String item = lines[x];
                    if (item.contains("duration:") && item.contains("position:")) {
                        // For the line "duration: 120.5 position: 33.2" the last colon is the one
                        // after position, so the duration field gets 33000. Cutting at "position"
                        // leaves "duration: 120.5 ", whose tail gives the position field 120000.
                        // The cast comes before the multiply, so 120.5 becomes 120 and then
                        // 120000.
                        String v = item.substring(item.lastIndexOf(":") + 1).trim();
                        try {
                            duration = (int) Float.parseFloat(v) * 1000;
                        } catch (Exception e) {
                            LeLog.w(TAG, e);
                            duration = 0;
                        }
                        item = item.substring(0, item.lastIndexOf("position"));
                    }

                    // Every line goes through this parse, so the position field ends with the
                    // value from the last line; a line whose tail is not a number sets it to 0.
                    String v = item.substring(item.lastIndexOf(":") + 1).trim();
                    try {
                        position = (int) Float.parseFloat(v) * 1000;
                    } catch (Exception e) {
                        LeLog.w(TAG, e);

                        position = 0;
                    }
                }
                Intent intent = new Intent("com.hpplaysdk.happycast.airplaysrub");
                intent.putExtra("com.hpplaysdk.happycast.airplaytype", playType);
                // With the example above, the duration extra carries 120000 and the option extra
                // carries 33000.
                intent.putExtra("com.hpplaysdk.happycast.duration", position);
                intent.putExtra("com.hpplaysdk.happycast.option", duration);

                if (HpplayLinkControl.getInstance().getContext() != null) {
                    HpplayLinkControl.getInstance().getContext().sendBroadcast(intent);
                }
                LeLog.i(TAG, "type=" + playType + ",postion=" + duration + ",duraction=" + position);
            }
        } catch (Exception e) {
            // Dropping the socket here makes the next poll reconnect instead of reading from a
            // broken stream.
            disconnectSocket();
            LeLog.w(TAG, e);
        }
    }

    /**
     * Reports the cast, then hands a path without "://" to showPhotoFile, which sets requestType
     * to 3. Otherwise it downloads the bytes and sends them unchanged with PUT /photo. Returns
     * false when there is no device info or the download fails.
     */
    public boolean showPhotoUrl(String url) {
        if (deviceInfo == null) {
            return false;
        }
        ensureConnected();
        if (outputStream == null) {
            connectSocket();
        }
        mediaUrl = url;
        requestType = 4;
    ReportManager.reportCast("lelink_photo", null, deviceInfo.getTvMac(), deviceInfo.getHpplayLinkName(), null);
    if (!url.contains("://")) {
      return showPhotoFile(url);
    }
        byte[] bytes;
        bytes = HttpUtil.downloadBytes(url);
    if (bytes == null) return false;
    String header = "PUT /photo HTTP/1.1\r\n" + "X-LeLink-AssetKey: " + assetKey + "\r\n" + "Content-Length: " + bytes.length + "\r\n" + "User-Agent: " + "MediaControl/1.0" + "\r\n" + "DeviceType: " + "Android" + "\r\n" + "X-LeLink-Session-ID: " + assetKey + "\r\n\r\n";
    if (authorization != null) {
      header = "PUT /photo HTTP/1.1\r\n" + "X-LeLink-AssetKey: " + assetKey + "\r\n" + "Content-Length: " + bytes.length + "\r\n" + "User-Agent: " + "MediaControl/1.0" + "\r\n" + "DeviceType: " + "Android" + "\r\n" + "Authorization: " + authorization + "\r\n" + "X-LeLink-Session-ID: " + assetKey + "\r\n\r\n";
    }

    return sendDataStream(5, url, header.getBytes(), bytes);
    }

    /**
     * Plays a video from position 0 with playType 2, using the same two paths as playAudio: a
     * direct request when authorized, or a wait for reverseReady.
     */
    public void sendVideo(String url) {
        playType = 2;
        LeLog.w(TAG, (outputStream == null) + "----sendVideo----" + (socket == null));
        ensureConnected();
        if (outputStream == null) {
            connectSocket();
        }
        // Stored before the rewrite, so a 401 replay gets the original path and rewrites it again.
        mediaUrl = url;
        requestType = 0;
        stopPlayback();

        DeviceUtils.setMediaUrl(url);
        if (!url.contains("://")) {
            String filename = url.substring(url.lastIndexOf("/") + 1);
            String type = filename.contains(".") ? filename.substring(filename.lastIndexOf(".")) : "";
            url = "http://" + DeviceUtils.getLocalIp() + ":8080/" + sessionId + type;
            LeLog.d(TAG, "~~~~~~~~~sendVideo~~~~~~~~~" + url);
        }
        if (authorization != null) {
            String command = "Content-Location: " + url + "\r\nStart-Position: " + 0 + "\r\n\r\n";
            String header = "POST /play HTTP/1.1\r\n" + "Content-Type: text/parameters\r\n" + "Content-Length: " + command.getBytes().length + "\r\n" + "User-Agent: " + "MediaControl/1.0" + "\r\n" + "Authorization: " + authorization + "\r\n" + "X-LeLink-Session-ID: " + sessionId + "\r\n" + "DeviceType: " + "Android" + "\r\n\r\n";
            sendDataStream(4, url, header.getBytes(), command.getBytes());
        } else {
            LeLog.w(TAG, "----sendVideo----" + url);
            reverseReady = false;
      if (playbackThread != null) {
        playbackThread.stopThread();
        playbackThread = null;
      }
      playbackThread = new PlaybackThread(deviceInfo, sessionId, 2);
      playbackThread.start();

            awaitReverseReady();

            if (reverseReady) {
                position = 0;
                duration = 0;
                String command = "Content-Location: " + url + "\r\nStart-Position: " + 0 + "\r\n\r\n";
                String header = "POST /play HTTP/1.1\r\n" + "Content-Type: text/parameters\r\n" + "Content-Length: " + command.getBytes().length + "\r\n" + "User-Agent: " + "MediaControl/1.0" + "\r\n" + "X-LeLink-Session-ID: " + sessionId + "\r\n" + "DeviceType: " + "Android" + "\r\n\r\n";
                sendDataStream(4, url, header.getBytes(), command.getBytes());
            }
        }
    }

    /**
     * Sends POST /stop and, after 100 ms, reads away up to 2048 bytes of any reply so the next
     * request's read does not see it. Returns false if the write fails; the media URL and progress
     * values are cleared either way. Every media request calls it before sending.
     */
    public synchronized boolean stopPlayback() {
        ensureConnected();
        if (outputStream == null) {
            connectSocket();
        }
        String header = "POST /stop HTTP/1.1\r\n" + "Content-Length: 0\r\n" + "DeviceType: " + "Android" + "\r\n" + "User-Agent: " + "MediaControl/1.0" + "\r\n" + "X-LeLink-Session-ID: " + sessionId + "\r\n\r\n";
        boolean rs;
        try {
            outputStream.write(header.getBytes());
            outputStream.flush();
            Thread.sleep(100);
            if (inputStream.available() > 0) inputStream.read(new byte[2048]);
            rs = true;
            LeLog.i(TAG, "airplayStop");

        } catch (Exception ex) {
            LeLog.w(TAG, ex);
            rs = false;
        }
        DeviceUtils.setMediaUrl(null);
        position = 0;
        duration = 0;
        return rs;
    }

    /**
     * Quits the progress looper and stops the playback thread. progressThread stays non-null, so
     * later playing broadcasts find a dead thread and return without polling.
     */
    public void stopProgressThread() {
        scrubPaused = true;
        if (progressThread != null) {
            position = 0;
            duration = 0;
            progressThread.quit();
        }

        stopPlaybackThread();
    }

    /**
     * Plays url from 0 with playType 1 through the same two paths as sendVideo, but url is sent as
     * given, with no local-file rewrite.
     */
    public void playMedia(String url) {
        playType = 1;
        ensureConnected();
        if (outputStream == null) {
            connectSocket();
        }

        mediaUrl = url;
        requestType = 5;
        stopPlayback();

        DeviceUtils.setMediaUrl(url);
        if (authorization != null) {
            String command = "Content-Location: " + url + "\r\nStart-Position: " + 0 + "\r\n\r\n";
            String header = "POST /play HTTP/1.1\r\n" + "Content-Type: text/parameters\r\n" + "Content-Length: " + command.getBytes().length + "\r\n" + "User-Agent: " + "MediaControl/1.0" + "\r\n" + "Authorization: " + authorization + "\r\n" + "X-LeLink-Session-ID: " + sessionId + "\r\n" + "DeviceType: " + "Android" + "\r\n\r\n";
            sendDataStream(4, url, header.getBytes(), command.getBytes());
        } else {
            reverseReady = false;
      if (playbackThread != null && !reverseReady) {
        playbackThread.stopThread();
        playbackThread = null;
      }

      if (playbackThread == null && !reverseReady) {
        playbackThread = new PlaybackThread(deviceInfo, sessionId, 1);
        playbackThread.start();
      }

            awaitReverseReady();

            if (reverseReady) {
                position = 0;
                duration = 0;
                String command = "Content-Location: " + url + "\r\nStart-Position: " + 0 + "\r\n\r\n";
                String header = "POST /play HTTP/1.1\r\n" + "Content-Type: text/parameters\r\n" + "Content-Length: " + command.getBytes().length + "\r\n" + "User-Agent: " + "MediaControl/1.0" + "\r\n" + "X-LeLink-Session-ID: " + sessionId + "\r\n" + "DeviceType: " + "Android" + "\r\n\r\n";
                sendDataStream(4, url, header.getBytes(), command.getBytes());
            }
        }
    }

    /**
     * Also sets scrubPaused, so the poll chain ends at its next message.
     */
    public void stopPlaybackThread() {
        scrubPaused = true;
    if (playbackThread != null) {
      playbackThread.stopThread();
      playbackThread = null;
    }
    }

  // Polls the receiver for the playback position once a second
  public class ProgressThread extends HandlerThread implements Handler.Callback {

    /**
     * Clears the controller's scrubPaused so that the first 222 message is handled.
     */
    public ProgressThread(String name) {
      super(name);
      scrubPaused = false;
    }

        /**
         * Each 222 message polls once and queues the next one 1 s later. The chain ends when a
         * message arrives while scrubPaused is true, and other messages are consumed and ignored.
         */
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 222 && !scrubPaused) {
                reportProgress();
                progressHandler.sendEmptyMessageDelayed(222, 1000);
            }

            return true;
        }
    }
}
