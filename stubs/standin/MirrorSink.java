// Stand-in for the mirroring side of a receiver (TV): the RTSP (RAOP) session on raopPort (ANNOUNCE,
// SETUP audio with server_port, SETUP video, RECORD, GET/SET_PARAMETER, OPTIONS, TEARDOWN), the audio
// packets on that server_port and the mirror video stream on mirrorPort, each counted. Part of Receiver.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MirrorSink {
    /** true: ANNOUNCE is refused with "453 Not Enough Bandwidth" (another phone is mirroring). */
    public volatile boolean busy;
    /** Request lines of the RTSP requests, in order ("ANNOUNCE rtsp://.../...", "OPTIONS *", ...). */
    public final List<String> rtsp = Collections.synchronizedList(new ArrayList<String>());
    /** Mirror stream connections made, those still open, and the bytes they brought. */
    public final AtomicInteger streams = new AtomicInteger(), streamsOpen = new AtomicInteger();
    public final AtomicLong streamBytes = new AtomicLong();
    public final AtomicLong audioPackets = new AtomicLong();
    private final String host;

    MirrorSink(String host) {
        this.host = host;
    }

    /** True once an RTSP request with this method (or request-line prefix) came, waiting up to ms. */
    public boolean awaitRtsp(String prefix, long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            synchronized (rtsp) {
                for (String line : rtsp) {
                    if (line.startsWith(prefix)) {
                        return true;
                    }
                }
            }
            Receiver.sleep(20);
        } while (System.currentTimeMillis() < end);
        return false;
    }

    /** Serves one connection to raopPort ("raop") or mirrorPort ("mirror") until it ends. */
    void serve(Socket s, String port) throws IOException {
        if ("mirror".equals(port)) {
            streams.incrementAndGet();
            streamsOpen.incrementAndGet();
            try {
                InputStream in = s.getInputStream();
                byte[] b = new byte[8192];
                for (int n; (n = in.read(b)) > 0; ) {
                    streamBytes.addAndGet(n);
                }
            } finally {
                streamsOpen.decrementAndGet();
                log("mirror stream closed after " + streamBytes.get() + " bytes");
            }
            return;
        }
        DatagramSocket audio = null;
        try {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            String head;
            while ((head = readHead(in)) != null) {
                String line = head.substring(0, head.indexOf("\r\n"));
                String method = line.split(" ")[0];
                rtsp.add(line.substring(0, line.lastIndexOf(' ')));
                log("raop " + line);
                Matcher m = Pattern.compile("(?i)\r\nContent-Length: *(\\d+)").matcher(head);
                for (int left = m.find() ? Integer.parseInt(m.group(1)) : 0; left > 0 && in.read() >= 0; left--) {
                }
                m = Pattern.compile("(?i)\r\nCSeq: *(\\d+)").matcher(head);
                String cseq = m.find() ? m.group(1) : "0";
                String extra = "", body = "";
                if ("ANNOUNCE".equals(method) && busy) {
                    out.write(("RTSP/1.0 453 Not Enough Bandwidth\r\nCSeq: " + cseq + "\r\n\r\n").getBytes("UTF-8"));
                    out.flush();
                    return;
                } else if ("SETUP".equals(method) && line.contains("/audio")) {
                    if (audio == null) {
                        audio = audioSink();
                    }
                    extra = "Transport: RTP/AVP/UDP;unicast;mode=screen;server_port=" + audio.getLocalPort() + "\r\n";
                } else if ("SETUP".equals(method)) {
                    extra = "Transport: RTP/AVP/TCP;unicast;mode=record\r\n";
                } else if ("GET_PARAMETER".equals(method)) {
                    body = "volume: -3.000000\r\n";
                    extra = "Content-Type: text/parameters\r\n";
                } else if ("OPTIONS".equals(method)) {
                    extra = "Public: ANNOUNCE, SETUP, RECORD, GET_PARAMETER, SET_PARAMETER, OPTIONS, TEARDOWN\r\n";
                }
                out.write(("RTSP/1.0 200 OK\r\nCSeq: " + cseq + "\r\nServer: AirTunes/220.68\r\n" + extra
                        + "Content-Length: " + body.length() + "\r\n\r\n" + body).getBytes("UTF-8"));
                out.flush();
            }
        } finally {
            if (audio != null) {
                audio.close();
            }
        }
    }

    private DatagramSocket audioSink() throws IOException {
        final DatagramSocket socket = new DatagramSocket(0, InetAddress.getByName(host));
        Thread t = new Thread(new Runnable() {
            public void run() {
                DatagramPacket p = new DatagramPacket(new byte[4096], 4096);
                try {
                    while (true) {
                        socket.receive(p);
                        audioPackets.incrementAndGet();
                    }
                } catch (IOException ignored) {
                }
            }
        }, "receiver-audio");
        t.setDaemon(true);
        t.start();
        return socket;
    }

    /** Request line and headers up to the blank line; null at the end of the stream. */
    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c; (c = in.read()) >= 0; ) {
            if (b.size() == 0 && (c == '\r' || c == '\n')) {
                continue;
            }
            b.write(c);
            if (b.size() >= 4 && b.toString("UTF-8").endsWith("\r\n\r\n")) {
                return b.toString("UTF-8");
            }
        }
        return null;
    }

    private void log(String text) {
        System.out.println("[receiver " + host + "] " + text);
    }
}
