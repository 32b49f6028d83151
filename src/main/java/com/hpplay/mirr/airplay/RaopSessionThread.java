/*
 * Runs one RTSP control session with a receiver over TCP, announcing an AAC-ELD audio stream
 * through SDP and then stepping through SETUP audio, SETUP video, RECORD, GET_PARAMETER and a
 * volume SET_PARAMETER, reading one reply per request. The audio SETUP reply supplies the server
 * port that is handed to a new AudioRecordThread. After the handshake the thread sends OPTIONS
 * every five seconds until stopSession sets the stop flag, the peer closes the stream or the
 * thread is interrupted, then sends TEARDOWN and closes the streams and socket.
 */
package com.hpplay.mirr.airplay;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import com.hpplay.utils.DeviceUtils;
import com.hpplay.utils.LeLog;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class RaopSessionThread extends Thread {
    private static final String TAG = "a";

    private Context context;
    /**
     * Written by stopSession, possibly from another thread, and checked once per keep-alive pass,
     * so a stop takes effect only after the current read and sleep finish.
     */
    private AtomicBoolean stopped = new AtomicBoolean(false);
    /**
     * Reused for every reply; each reply is taken with a single read of at most 4096 bytes, but
     * the audio SETUP reply is read on up to its blank line.
     */
    private byte[] buffer = new byte[4096];
    /**
     * The session connects only when deviceIp is non-null and devicePort is above zero; otherwise
     * run returns without sending anything.
     */
    private String deviceIp;
    private int devicePort;

    public RaopSessionThread(Context context, String deviceIp, int devicePort) {
        this.deviceIp = deviceIp;
        this.devicePort = devicePort;
        this.context = context;

        LeLog.i(TAG, "raop_device_ip=" + this.deviceIp + ",raop_device_port=" + this.devicePort);
    }

    /**
     * Set only after the whole handshake succeeds; stopSession stops it and clears the reference.
     */
    private AudioRecordThread recordThread;

    /**
     * Does not close the socket, so a read blocked in run keeps the thread waiting until the peer
     * answers; the TEARDOWN is then sent by run.
     */
    public final void stopSession() {
        stopped.set(true);

        if (recordThread != null) {
            recordThread.stopThread();
            recordThread = null;
        }
    }

    @Override
    public void run() {
        // The Wi-Fi connection info is needed for the MAC address that every request carries as
        // its device ID.
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager.getConnectionInfo();
        if (info == null) {
            LeLog.i(TAG, "Invalid Network State,Abort!!!");
            return;
        }

        Socket rtspSocket = null;
        boolean connected = false;
        try {
            rtspSocket = new Socket();
            if (deviceIp != null && devicePort > 0) {
                SocketAddress address = new InetSocketAddress(deviceIp, devicePort);
                // Five-second connect timeout; a failure is logged, and the finally block closes
                // the unconnected socket before run returns.
                rtspSocket.connect(address, 5000);
                connected = true;
            } else {
                return;
            }
        } catch (IOException e) {
            LeLog.w(TAG, e);
            LeLog.w(TAG, "Connect RAOP Server Failed,Abort!!!");
            return;
        } finally {
            // a connected socket stays open for the RTSP session below
            if (!connected && rtspSocket != null) {
                try {
                    rtspSocket.close();
                } catch (IOException e) {
                    LeLog.w(TAG, e);
                }
            }

        }

        // Colons are stripped so the MAC is sent as bare hex after "0x", e.g. "aa:bb:cc:dd:ee:ff"
        // becomes "aabbccddeeff".
        String macAddr = info.getMacAddress().replace(":", "");
        String localIp = DeviceUtils.getLocalIp();
        // Both streams below work on this descriptor, so reads and writes travel over the
        // connection opened on rtspSocket.
        ParcelFileDescriptor pfd = ParcelFileDescriptor.fromSocket(rtspSocket);
        FileDescriptor fd = pfd.getFileDescriptor();
        // One audio media line maps payload 96 to mpeg4-generic at 44100 Hz with 2 channels,
        // AAC-ELD with 480 samples per frame, and equal minimum and maximum latency of 3750.
        String sdp = "v=0\r\n" +
                "o=AirTunes " + 41 + " " + 0 + " IN IP4 " + localIp + "\r\n" +
                "s=AirTunes\r\n" +
                "i=" + Build.MODEL + "\r\n" +
                "c=IN IP4 " + localIp + "\r\n" +
                "t=0 0\r\n" +
                "m=audio 0 RTP/AVP 96\r\n" +
                "a=rtpmap:96 mpeg4-generic/44100/2\r\n" +
                "a=fmtp:96 mode=AAC-eld; constantDuration=480\r\n" +
                "a=min-latency:3750\r\n" +
                "a=max-latency:3750\r\n";
        // Content-Length comes from sdp.length(), a char count, which equals the bytes written by
        // getBytes() when the model name and IP hold only single-byte characters. CSeq starts at 0
        // and rises by one per request.
        String announceHeader = "ANNOUNCE rtsp://" + localIp + "/" + "11634020164747084845" + " RTSP/1.0\r\n" +
                "X-LeLink-Client-Name: " + Build.MODEL + "\r\n" +
                "CSeq: 0\r\n" +
                "X-LeLink-Device-ID: 0x" + macAddr + "\r\n" +
                "DACP-ID: 8A3D47D2C13675B8\r\n" +
                "Active-Remote: 2317505163\r\n" +
                "Content-Type: application/sdp\r\n" +
                "Content-Length: " + sdp.length() + "\r\n" +
                "User-Agent: AirPlay/150.33\r\n" +
                "\r\n" + sdp;
        ParcelFileDescriptor.AutoCloseInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new ParcelFileDescriptor.AutoCloseInputStream(pfd);
            out = new FileOutputStream(fd);

            out.write(announceHeader.getBytes());
            int n = in.read(buffer);

            // The whole buffer is turned into text, not just the n bytes read, before looking for
            // the "Enough Bandwidth" marker that makes run broadcast the occupied action and quit.
            String announceReply = new String(buffer);
            if (announceReply.contains("Enough Bandwidth")) {
                DeviceUtils.sendBroadcast("com.hpplaysdk.happycast.connectoccupy");
                return;
            }

            // CSeq 1; the transport asks for UDP and gives the local timing and control ports.
            String SETUPaudioHeader = "SETUP rtsp://" + localIp + "/" + 41 + "/audio" + " RTSP/1.0\r\n" +
                    "Transport: RTP/AVP/UDP;unicast;" + "mode=screen" + ";timing_port=49944" + ";x-events" + ";control_port=56986" + ";redundant=2" + "\r\n" +
                    "CSeq: " + 1 + "\r\n" +
                    "X-LeLink-Device-ID: 0x" + macAddr + "\r\n" +
                    "DACP-ID: 8A3D47D2C13675B8\r\n" +
                    "Content-Length: 0\r\n" +
                    "Active-Remote: 2317505163\r\n";
            SETUPaudioHeader += "User-Agent: AirPlay/150.33\r\n" + "\r\n";
            LeLog.i(TAG, SETUPaudioHeader);
            out.write(SETUPaudioHeader.getBytes());
            n = in.read(buffer);

            // End of stream ends the session here; the finally block closes the same objects again
            // and logs any errors.
            if (n < 0) {
                rtspSocket.close();
                out.close();
                in.close();
                return;
            }

            final boolean showResp = n > 0;
            String str = showResp ? new String(buffer, 0, n) : "";
            // A reply split over several reads is read on up to its blank line.
            while (str.indexOf("\r\n\r\n") < 0 && (n = in.read(buffer)) > 0) {
                str += new String(buffer, 0, n);
            }
            if (showResp) {
                LeLog.i(TAG, "SETUP audio = \r\n" + str);
            }

            // Keeps the headers only. If the stream ends with no blank line, indexOf gives -1,
            // substring throws, and the outer catch logs it.
            String response = str.substring(0, str.indexOf("\r\n\r\n"));
            RtspMessage setupReply = new RtspMessage();
            setupReply.parse(response, null, response.length());
            int remore_server_port = 0;
            setupReply.getHeader("Transport");
            // only the server port of the reply is used
            Pattern.compile(";control_port=(\\d+)").matcher(response);
            Pattern.compile(";timing_port=(\\d+)");
            // A reply containing ";server_port=6010" yields 6010; with no match the port stays 0
            // and 0 is passed to AudioRecordThread.
            Matcher match = Pattern.compile(";server_port=(\\d+)").matcher(response);
            if (match.find()) {
                remore_server_port = Integer.valueOf(match.group(1)).intValue();
            }
            Pattern.compile(";mode=(\\w+)");

            // CSeq 2, asking for a TCP record transport; the reply is only checked for end of
            // stream.
            String SETUPvideoHeader = "SETUP rtsp://" + localIp + "/" + 41 + "/" + "video" + " RTSP/1.0\r\n" +
                    "Transport: RTP/AVP/TCP;unicast;" + "mode=record" + "\r\n" +
                    "CSeq: " + 2 + "\r\n" +
                    "X-LeLink-Device-ID: 0x" + macAddr + "\r\n" +
                    "DACP-ID: 8A3D47D2C13675B8\r\n" +
                    "Content-Length: 0\r\n" +
                    "Active-Remote: 2317505163\r\n";
            SETUPvideoHeader += "User-Agent: AirPlay/150.33\r\n" + "\r\n";
            out.write(SETUPvideoHeader.getBytes());
            n = in.read(buffer);

            if (n < 0) {
                rtspSocket.close();
                out.close();
                in.close();
                return;
            }

            // CSeq 3; playback starts at npt 0 with RTP sequence 1920 and RTP time 0.
            String RECORDHeader = "RECORD rtsp://" + localIp + "/" + 41 + " RTSP/1.0\r\n" +
                    "Range: npt=0-\r\n" +
                    "RTP-Info: seq=1920;rtptime=0\r\n" +
                    "CSeq: " + 3 + "\r\n" +
                    "X-LeLink-Device-ID: 0x" + macAddr + "\r\n" +
                    "Content-Length: 0\r\n" +
                    "DACP-ID: 8A3D47D2C13675B8\r\n" +
                    "Active-Remote: 2317505163\r\n";
            RECORDHeader += "User-Agent: AirPlay/150.33\r\n" + "\r\n";
            out.write(RECORDHeader.getBytes());
            n = in.read(buffer);

            if (n < 0) {
                rtspSocket.close();
                out.close();
                in.close();
                return;
            }

            // CSeq 4; the body "volume\r\n" is 8 bytes, matching its Content-Length.
            String GET_PARAMETERHeader = "GET_PARAMETER rtsp://" + localIp + "/" + 41 + " RTSP/1.0\r\n" +
                    "CSeq: " + 4 + "\r\n" +
                    "X-LeLink-Device-ID: 0x" + macAddr + "\r\n" +
                    "DACP-ID: 8A3D47D2C13675B8\r\n" +
                    "Active-Remote: 2317505163\r\n" +
                    "Content-Type: text/parameters\r\n" +
                    "Content-Length: 8\r\n" +
                    "User-Agent: AirPlay/150.33\r\n" + "\r\n"
                    + "volume\r\n";
            out.write(GET_PARAMETERHeader.getBytes());
            n = in.read(buffer);

            // The reply is only logged, so the volume value it reports is not used.
            String resp = n > 0 ? new String(buffer, 0, n) : "";
            LeLog.i(TAG, "GET_PARAMETER = " + resp);

            // Matches the SET_PARAMETER CSeq; the loop raises it before each OPTIONS, so the first
            // keep-alive uses 6.
            int cseq = 5;
            String setVolumeHeader = "SET_PARAMETER rtsp://" + localIp + "/" + 41 + " RTSP/1.0\r\n" +
                    "CSeq: " + 5 + "\r\n" +
                    "X-LeLink-Device-ID: 0x" + macAddr + "\r\n" +
                    "DACP-ID: 8A3D47D2C13675B8\r\n" +
                    "Active-Remote: 2317505163\r\n" +
                    "Content-Type: text/parameters\r\n" +
                    "Content-Length: 19\r\n" +
                    "User-Agent: AirPlay/150.33\r\n" + "\r\n";
            // The body "volume: -3.000000\r\n" is 19 bytes, matching the Content-Length above.
            setVolumeHeader += "volume: -3.000000\r\n";
            out.write(setVolumeHeader.getBytes());

            // n still holds the GET_PARAMETER read result at this point, since the SET_PARAMETER
            // reply is read just after.
            if (n < 0) {
                rtspSocket.close();
                out.close();
                in.close();
                return;
            }
            n = in.read(buffer);

            // Receives the server port parsed from the audio SETUP reply and the receiver's IP.
            recordThread = new AudioRecordThread(remore_server_port, deviceIp);
            LeLog.i(TAG, "new AudioRecordThread");
            // Each pass sends OPTIONS with the next CSeq and blocks until a reply or end of
            // stream; -1 ends the session and an interrupt during the sleep also breaks out.
            while (!stopped.get()) {
                cseq++;
                StringBuilder sb = new StringBuilder();
                sb.append("OPTIONS * RTSP/1.0\r\n");
                sb.append("CSeq: ");
                sb.append(cseq);
                sb.append("\r\n");
                sb.append("X-LeLink-Device-ID: 0x");
                sb.append(macAddr);
                sb.append("\r\n");
                sb.append("DACP-ID: ");
                sb.append("428478D9B51725D0");
                sb.append("\r\n");
                sb.append("Active-Remote: ");
                sb.append(1587471110);
                sb.append("\r\n");
                sb.append("Content-Length: 0\r\n");
                sb.append("User-Agent: AirPlay/150.33\r\n");
                sb.append("\r\n");
                out.write(sb.toString().getBytes());
                n = in.read(buffer);
                if (n == -1) {
                    LeLog.i(TAG, "Session End");
                    break;
                }
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    LeLog.w(TAG, e);
                    break;
                }
            }

            // Reached after a stop, end of stream or interrupt; after three keep-alives cseq is 8,
            // so TEARDOWN carries 9. If the peer has closed, the write may throw, which the catch
            // below logs.
            String TEARDOWNHeader = "TEARDOWN rtsp://" + localIp + "/" + 41 + " RTSP/1.0\r\n" +
                    "CSeq: " + (cseq + 1) + "\r\n" +
                    "X-LeLink-Device-ID: 0x" + macAddr + "\r\n" +
                    "User-Agent: AirPlay/150.33\r\n" + "\r\n";
            out.write(TEARDOWNHeader.getBytes());
            n = in.read(buffer);

        } catch (Exception e) {
            // Catches I/O errors and runtime errors from parsing alike, so the finally block
            // always runs.
            LeLog.w(TAG, e);
        } finally {
            // Each close has its own try so a failure closing one stream still lets the others and
            // the socket be closed.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    LeLog.w(TAG, e);
                }
            }

            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    LeLog.w(TAG, e);
                }
            }

            if (rtspSocket != null) {
                try {
                    rtspSocket.close();
                } catch (IOException e) {
                    LeLog.w(TAG, e);
                }
            }
        }

    }
}
