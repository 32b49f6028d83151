// Stand-in for a receiver (TV) on the local network: the receiver app the cast SDK talks to (mDNS
// `_leboremote._tcp` advert, command and reverse channels, photo port, app-list port) and a DLNA
// MediaRenderer (SSDP, device description, SOAP AVTransport / RenderingControl). It prints and records
// every request it gets. Runs on its own address (127.0.0.2 in tests: the phone is 127.0.0.1).
package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

/**
 * <pre>
 * Receiver tv = new Receiver("127.0.0.2", "Standin TV");   // set TXT fields / switches, then
 * tv.start();  ...  tv.await("/play", 5000);  tv.pushEvent("playing", 600, 10);  ...  tv.stop();
 * </pre>
 */
public class Receiver {
    public static final String TYPE = "_leboremote._tcp.local.";
    static final Charset UTF8 = Charset.forName("UTF-8");
    static final String SSDP_GROUP = "239.255.255.250";
    static final String RENDERER = "urn:schemas-upnp-org:device:MediaRenderer:1";
    static final String AVT = "urn:schemas-upnp-org:service:AVTransport:1";
    static final String RC = "urn:schemas-upnp-org:service:RenderingControl:1";

    /** One request as received; method "HTTP/1.1" marks a reply the phone wrote on the reverse channel. */
    public static class Request {
        public final String port, method, path;
        String proto = "HTTP/1.1";
        public final Map<String, String> headers = new LinkedHashMap<String, String>();
        /** "Name: value" lines of a text/parameters body (Content-Location decrypted when encrypted). */
        public final Map<String, String> params = new LinkedHashMap<String, String>();
        public String body = "";
        public byte[] data = new byte[0];
        /** SOAP action name on the DLNA port. */
        public String action;

        Request(String port, String method, String path) {
            this.port = port;
            this.method = method;
            this.path = path;
        }

        public String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }

        public String toString() {
            return port + " " + method + " " + path + (action != null ? " " + action : "")
                    + (params.isEmpty() ? "" : " " + params) + (body.isEmpty() || !params.isEmpty() ? "" : " "
                    + (body.length() > 300 ? body.substring(0, 300) + "..." : body));
        }
    }

    public final String host, name, udn = "uuid:" + UUID.randomUUID();
    // TXT values at the positions the SDK reads (1..12); set before start()
    public volatile String version = "5.0", channel = "APK", packageName = "standin.receiver",
            tvMac = "02:00:00:00:00:02";
    public volatile int width = 1920, height = 1080, features = 255;
    /** DLNA friendly name (the SDK joins a DLNA and an mDNS device of the same name); null: no renderer. */
    public volatile String dlnaName;
    /** false: no mDNS advert (quicker start and stop where nothing browses). */
    public volatile boolean mdns = true;
    // switches
    /** Non-null: /play, /music_play, /send_videoInfo and PUT /photo need Authorization = md5 hex of it, else 401. */
    public volatile String screenCode;
    /** true: the same requests are refused with 453. */
    public volatile boolean refuse;
    /** true: /server-info carries LeLink-ET; /remote_control_str is decrypted and TransportData pushed encrypted. */
    public volatile boolean encrypted;
    private volatile boolean busy;
    /** Heartbeat period on the reverse channel; 0 = none (heartbeat() sends one). */
    public volatile long heartbeatMs = 15000;
    /** Length of any media it plays, seconds. */
    public volatile int durationSec = 600;
    /** Appended to the DLNA track duration and position: UPnP times may carry a fraction, e.g. ".500". */
    public volatile String timeFraction = "";
    /** Installed apps as SearchInst lists them. */
    public volatile String appsJson;
    // ports, known after start()
    public int lelinkPort, hpplayPort, remotePort, raopPort, mirrorPort, dlnaPort;
    /** The mirroring side: RTSP answers on raopPort, the stream sink on mirrorPort. */
    public final MirrorSink mirror;
    // playback state
    public volatile String mediaUrl, playId;
    public volatile byte[] photo;
    public volatile int volume = 50;
    /** STOPPED, PLAYING, PAUSED_PLAYBACK or NO_MEDIA_PRESENT (UPnP names). */
    public volatile String state = "NO_MEDIA_PRESENT";
    private volatile long positionMs, playingSince;

    private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    private final List<java.io.Closeable> open = Collections.synchronizedList(new ArrayList<java.io.Closeable>());
    private final List<Thread> acceptors = new ArrayList<Thread>();
    private final Map<String, OutputStream> reverse = Collections.synchronizedMap(new LinkedHashMap<String, OutputStream>());
    private volatile boolean running;
    private InetAddress address;
    private JmDNS jmdns;
    private MulticastSocket ssdp, ssdpOut;

    public Receiver(String host, String name) {
        this.host = host;
        this.name = name;
        this.dlnaName = name;
        this.mirror = new MirrorSink(host);
        this.appsJson = "{\"apps\":[{\"package\":\"" + packageName + "\",\"ver\":1,\"usr\":\"\",\"flag\":\"1\",\"icon\":\"\"}]}";
    }

    public static void main(String[] args) throws Exception {
        final Receiver r = new Receiver(args.length > 0 ? args[0] : "127.0.0.2", args.length > 1 ? args[1] : "Standin TV");
        r.start();
        System.out.println("receiver " + r.name + " on " + r.host + ": lelink " + r.lelinkPort + ", hpplay " + r.hpplayPort
                + ", remote " + r.remotePort + ", raop " + r.raopPort + ", mirror " + r.mirrorPort + ", dlna " + r.dlnaPort);
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                r.stop();
            }
        });
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- life cycle

    public synchronized void start() throws IOException {
        if (running) {
            return;
        }
        address = InetAddress.getByName(host);
        NetworkInterface nif = NetworkInterface.getByInetAddress(address);
        if (nif == null) {
            throw new IOException("no interface holds " + host + " (on loopback: ip addr add " + host + "/8 dev lo)");
        }
        running = true;
        lelinkPort = listen("lelink");
        hpplayPort = listen("hpplay");
        remotePort = listen("remote");
        raopPort = listen("raop");
        mirrorPort = listen("mirror");
        dlnaPort = listen("dlna");
        if (mdns) {
            jmdns = JmDNS.create(address, "standin-" + host.replace('.', '-'));
            jmdns.registerService(ServiceInfo.create(TYPE, name, lelinkPort, 0, 0, txt()));
        }
        if (dlnaName != null) {
            ssdp = new MulticastSocket(1900);
            ssdp.joinGroup(new InetSocketAddress(SSDP_GROUP, 1900), nif);
            ssdpOut = new MulticastSocket(new InetSocketAddress(address, 0));
            ssdpOut.setNetworkInterface(nif);
            thread("ssdp", new Runnable() {
                public void run() {
                    ssdpLoop();
                }
            });
            // Only one ssdp:alive is sent, for the device type alone, and it is never repeated.
            // UPnP devices advertise their root device, UDN and each service type, and
            // re-advertise before the 1800-second max-age runs out.
            notifySsdp("ssdp:alive");
        }
        thread("heartbeat", new Runnable() {
            public void run() {
                while (running) {
                    long ms = heartbeatMs;
                    sleep(ms > 0 ? ms : 500);
                    if (ms > 0 && running) {
                        heartbeat();
                    }
                }
            }
        });
    }

    public synchronized void stop() {
        if (!running) {
            return;
        }
        running = false;
        if (ssdpOut != null) {
            notifySsdp("ssdp:byebye");
        }
        try {
            if (jmdns != null) {
                jmdns.unregisterAllServices();
                jmdns.close();
            }
        } catch (Exception ignored) {
        }
        for (java.io.Closeable c : new ArrayList<java.io.Closeable>(open)) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
        if (ssdp != null) {
            ssdp.close();
            ssdpOut.close();
        }
        // a listener is let go only once its accept has returned: until then it may take a connect
        for (Thread t : acceptors) {
            try {
                t.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        acceptors.clear();
        open.clear();
        reverse.clear();
    }

    /** TXT entries in the order the SDK reads them by index (0 is not read). */
    private byte[] txt() {
        String[] entries = {"txtvers=1", "version=" + version, "width=" + width, "height=" + height,
                "raop=" + raopPort, "hpplay=" + hpplayPort, "remote=" + remotePort, "lelink=" + lelinkPort,
                "mac=" + tvMac, "mirror=" + mirrorPort, "channel=" + channel, "features=" + features,
                "package=" + packageName};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String e : entries) {
            byte[] b = e.getBytes(UTF8);
            out.write(b.length);
            out.write(b, 0, b.length);
        }
        return out.toByteArray();
    }

    private int listen(final String port) throws IOException {
        final ServerSocket server = new ServerSocket(0, 50, address);
        open.add(server);
        acceptors.add(thread(port, new Runnable() {
            public void run() {
                while (running) {
                    try {
                        final Socket s = server.accept();
                        if (!running) {
                            s.close();
                            return;
                        }
                        open.add(s);
                        thread(port + "-conn", new Runnable() {
                            public void run() {
                                serve(s, port);
                            }
                        });
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }));
        return server.getLocalPort();
    }

    private static Thread thread(String name, Runnable r) {
        Thread t = new Thread(r, "receiver-" + name);
        t.setDaemon(true);
        t.start();
        return t;
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ignored) {
        }
    }

    // ---------------------------------------------------------------- request log and switches

    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<Request>(requests);
        }
    }

    public void clearRequests() {
        requests.clear();
    }

    /** First recorded request whose path starts with the prefix (or whose SOAP action equals it), waiting up to ms. */
    public Request await(String prefix, long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            for (Request r : requests()) {
                if (r.path.startsWith(prefix) || prefix.equals(r.action)) {
                    return r;
                }
            }
            sleep(20);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    private void record(Request r) {
        requests.add(r);
        System.out.println("[receiver " + host + "] " + r);
    }

    /** Busy: a reverse channel opened from now on, and the one open, get "occupy" and are closed by the phone. */
    public void setBusy(boolean busy) {
        this.busy = busy;
        if (busy) {
            push("lelink", "/occupy", "occupy", null);
        }
    }

    /** Sends the heartbeat on the reverse channel; the phone answers 200 OK (recorded as an "HTTP/1.1" request). */
    public boolean heartbeat() {
        return push("lelink", "/heartbat", "heartbat", null);
    }

    /** Media state event for the current play id (the last Content-URLID). */
    public boolean pushEvent(String state, int durationSec, int positionSec) {
        return pushEvent(playId, "video", state, durationSec, positionSec);
    }

    /**
     * Media state event on the reverse channels open to the lelink and hpplay ports (state e.g. playing, paused,
     * stopped, error, ended); urlId null sends one that names no play id.
     */
    public boolean pushEvent(String urlId, String category, String state, int durationSec, int positionSec) {
        String b = plist("urlID", urlId, "category", category, "sessionID", 1, "state", state, "Duration", durationSec,
                "Position", positionSec, "volumemax", 100, "currentvolume", volume);
        return push("lelink", "/event", "event", b) | push("hpplay", "/event", "event", b);
    }

    /** Network alarm for the phone's net-warning callback: key, value, key, value... (numbers as integers). */
    public boolean pushNetAlarm(Object... keyValues) {
        return push("lelink", "/netAlarm", "netAlarm", plist(keyValues));
    }

    /** Property list of one dict; null values are left out. */
    static String plist(Object... kv) {
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<plist version=\"1.0\">\r\n<dict>\r\n");
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                String tag = kv[i + 1] instanceof Number ? "integer" : "string";
                b.append("<key>").append(kv[i]).append("</key>\r\n<").append(tag).append('>')
                        .append(xml(String.valueOf(kv[i + 1]))).append("</").append(tag).append(">\r\n");
            }
        }
        return b.append("</dict>\r\n</plist>\r\n").toString();
    }

    /** TransportData for the phone's transport callback: {"data":"<AES hex>"} when encrypted, else the text. */
    public boolean pushTransportData(String text) {
        String body = text;
        if (encrypted) {
            body = "{\"data\":\"" + crypt(Cipher.ENCRYPT_MODE, text) + "\"}";
        }
        return push("lelink", "/TransportData", "TransportData", body);
    }

    /**
     * Writes "POST path" with the body on the reverse channel the phone opened to the port ("lelink" or
     * "hpplay"), e.g. push("lelink", "/netAlarm", "netAlarm", packet). False when none is open.
     */
    public boolean push(String port, String path, String purpose, String body) {
        OutputStream out = reverse.get(port);
        if (out == null) {
            return false;
        }
        byte[] b = body == null ? new byte[0] : body.getBytes(UTF8);
        String head = "POST " + path + " HTTP/1.1\r\nContent-Type: text/x-apple-plist+xml\r\nContent-Length: " + b.length
                + "\r\nX-LeLink-Purpose: " + purpose + "\r\nX-LeLink-Session-ID: " + playIdOr() + "\r\n\r\n";
        try {
            write(out, concat(head.getBytes(UTF8), b));
            System.out.println("[receiver " + host + "] pushed " + path + " on " + port);
            return true;
        } catch (IOException e) {
            reverse.remove(port);
            return false;
        }
    }

    private String playIdOr() {
        return playId == null ? "0" : playId;
    }

    private static void write(OutputStream out, byte[] b) throws IOException {
        synchronized (out) {
            out.write(b);
            out.flush();
        }
    }

    // ---------------------------------------------------------------- playback state

    private synchronized void play(String url, int startSec) {
        mediaUrl = url;
        positionMs = Math.max(0, startSec) * 1000L;
        playingSince = System.currentTimeMillis();
        state = "PLAYING";
    }

    private synchronized void setPlaying(boolean playing) {
        if (mediaUrl == null) {
            return;
        }
        positionMs = positionMs();
        playingSince = System.currentTimeMillis();
        state = playing ? "PLAYING" : "PAUSED_PLAYBACK";
    }

    private synchronized void seekTo(long ms) {
        positionMs = Math.max(0, Math.min(ms, durationSec * 1000L));
        playingSince = System.currentTimeMillis();
    }

    private synchronized void stopMedia() {
        positionMs = 0;
        state = mediaUrl == null ? "NO_MEDIA_PRESENT" : "STOPPED";
    }

    public synchronized long positionMs() {
        long p = positionMs + ("PLAYING".equals(state) ? System.currentTimeMillis() - playingSince : 0);
        return Math.min(p, durationSec * 1000L);
    }

    // ---------------------------------------------------------------- connections

    private void serve(Socket s, String port) {
        OutputStream out = null;
        try {
            if ("raop".equals(port) || "mirror".equals(port)) {
                mirror.serve(s, port);
                return;
            }
            InputStream in = new BufferedInputStream(s.getInputStream());
            out = s.getOutputStream();
            Request r;
            while ((r = read(in, port)) != null) {
                record(r);
                if (r.method.startsWith("HTTP/") || r.method.startsWith("RTSP/")) {
                    continue;
                }
                byte[] reply = answer(r, out);
                if (reply != null) {
                    write(out, reply);
                }
            }
        } catch (IOException ignored) {
        } finally {
            if (out != null && reverse.get(port) == out) {
                reverse.remove(port);
            }
            try {
                s.close();
            } catch (IOException ignored) {
            }
            open.remove(s);
        }
    }

    private Request read(InputStream in, String port) throws IOException {
        String line;
        do {
            line = readLine(in);
            if (line == null) {
                return null;
            }
        } while (line.trim().isEmpty());
        String[] first = line.trim().split(" ", 3);
        Request r = new Request(port, first[0], first.length > 1 ? first[1] : "");
        if (first.length > 2) {
            r.proto = first[2];
        }
        for (String h; (h = readLine(in)) != null && !h.isEmpty(); ) {
            int c = h.indexOf(':');
            if (c > 0) {
                r.headers.put(h.substring(0, c).trim().toLowerCase(Locale.ROOT), h.substring(c + 1).trim());
            }
            // the reverse-channel (PTTH) request ends with this header and no blank line
            if (r.path.equals("/reverse") && h.startsWith("LeLink-ET")) {
                break;
            }
        }
        int n = 0;
        try {
            n = Integer.parseInt(r.header("Content-Length"));
        } catch (Exception ignored) {
        }
        r.data = readBytes(in, n);
        if (!"PUT".equals(r.method)) {
            r.body = new String(r.data, UTF8);
        }
        String soapAction = r.header("SOAPACTION");
        if (soapAction != null) {
            soapAction = soapAction.replace("\"", "");
            r.action = soapAction.substring(soapAction.indexOf('#') + 1);
            Matcher m = Pattern.compile("<(\\w+)>([^<]*)</\\1>").matcher(r.body);
            while (m.find()) {
                r.params.put(m.group(1), unescape(m.group(2)));
            }
        } else if (String.valueOf(r.header("Content-Type")).contains("text/parameters")) {
            for (String p : r.body.split("\r\n")) {
                int c = p.indexOf(": ");
                if (c > 0) {
                    r.params.put(p.substring(0, c), p.substring(c + 2));
                }
            }
            if (encrypted && r.path.equals("/remote_control_str") && r.params.containsKey("Content-Location")) {
                r.params.put("Content-Location", crypt(Cipher.DECRYPT_MODE, r.params.get("Content-Location")));
            }
        }
        return r;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') {
            if (c != '\r') {
                b.write(c);
            }
        }
        return c < 0 && b.size() == 0 ? null : new String(b.toByteArray(), UTF8);
    }

    private static byte[] readBytes(InputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        for (int off = 0, k; off < n; off += k) {
            if ((k = in.read(b, off, n - off)) < 0) {
                throw new IOException("short body");
            }
        }
        return b;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = new byte[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    private static byte[] reply(Request r, String status, String headers, String body) {
        byte[] b = body.getBytes(UTF8);
        String head = r.proto + " " + status + "\r\n" + (r.header("CSeq") != null ? "CSeq: " + r.header("CSeq") + "\r\n" : "")
                + headers + "Content-Length: " + b.length + "\r\n\r\n";
        return concat(head.getBytes(UTF8), b);
    }

    private static byte[] ok(Request r) {
        return reply(r, "200 OK", "", "");
    }

    /** 453 when refusing, 401 without the right Authorization when a screen code is set; null to go on. */
    private byte[] gate(Request r) {
        if (refuse) {
            return reply(r, "453 Not Acceptable", "", "");
        }
        String code = screenCode;
        if (code != null && !md5Hex(code).equalsIgnoreCase(String.valueOf(r.header("Authorization")))) {
            return reply(r, "401 Unauthorized", "", "");
        }
        return null;
    }

    private byte[] answer(Request r, OutputStream out) {
        if (r.path.equals("/reverse")) {
            reverse.put(r.port, out);
            return reply(r, "101 Switching Protocols", "Upgrade: PTTH/1.0\r\nConnection: Upgrade\r\n", "");
        }
        if (r.port.equals("lelink")) {
            return lelink(r, out);
        } else if (r.port.equals("hpplay")) {
            return hpplay(r);
        } else if (r.port.equals("remote")) {
            return remote(r);
        } else if (r.port.equals("dlna")) {
            return dlna(r);
        }
        return ok(r);
    }

    private byte[] lelink(Request r, OutputStream out) {
        String p = r.path;
        int q = p.indexOf('?');
        String path = q < 0 ? p : p.substring(0, q), arg = q < 0 ? "" : p.substring(q + 1);
        byte[] denied;
        if (path.equals("/server-info")) {
            return reply(r, "200 OK", (encrypted ? "LeLink-ET: 1\r\n" : "") + "Content-Type: text/x-apple-plist+xml\r\n",
                    "<dict><key>name</key><string>" + name + "</string><key>deviceid</key><string>" + tvMac
                            + "</string><key>features</key><integer>" + features + "</integer></dict>");
        } else if (path.equals("/app_scrub")) {
            if (busy && reverse.get("lelink") == out) {
                push("lelink", "/occupy", "occupy", null);
                return null;
            }
            return ok(r);
        } else if (path.equals("/play") || path.equals("/music_play") || path.equals("/send_videoInfo")) {
            if ((denied = gate(r)) != null) {
                return denied;
            }
            if (r.params.containsKey("Content-Location")) {
                playId = r.params.get("Content-URLID");
                play(r.params.get("Content-Location"), parseInt(r.params.get("Start-Position")));
            }
            return ok(r);
        } else if (path.equals("/stop")) {
            stopMedia();
        } else if (path.equals("/rate")) {
            setPlaying(arg.startsWith("value=") && num(arg.substring(6)) > 0);
        } else if (path.equals("/scrub") && arg.startsWith("position=")) {
            seekTo(parseInt(arg.substring(9)) * 1000L);
        } else if (path.equals("/scrub") && arg.startsWith("volume=")) {
            volume = Math.max(0, Math.min(100, parseInt(arg.substring(7))));
        } else if (path.equals("/add_volume") || path.equals("/sub_volume")) {
            volume = Math.max(0, Math.min(100, volume + (path.equals("/add_volume") ? 5 : -5)));
        } else if (path.equals("/BackgroundPlay")) {
            return reply(r, "200 OK", "BackgroundPlay: " + r.header("BackgroundPlay") + "\r\n", "");
        } else if (path.equals("/ifypybhd")) {
            return reply(r, "200 OK", "Content-Type: text/plain\r\n", "true");
        } else if (!path.startsWith("/app_danmu_") && !path.equals("/remote_control_str") && !path.equals("/adhdpassway")
                && !path.equals("/setwatermark")) {
            return reply(r, "404 Not Found", "", "");
        }
        return ok(r);
    }

    private byte[] hpplay(Request r) {
        byte[] denied;
        if (r.path.equals("/stop")) {
            stopMedia();
            return ok(r);
        } else if (r.path.equals("/photo") && r.method.equals("PUT")) {
            if ((denied = gate(r)) != null) {
                return denied;
            }
            photo = r.data;
            mediaUrl = "photo:" + r.header("X-LeLink-AssetKey");
            state = "PLAYING";
            return ok(r);
        } else if (r.path.equals("/play")) {
            if ((denied = gate(r)) != null) {
                return denied;
            }
            Matcher m = Pattern.compile("Start-Position: ([0-9.]+)").matcher(r.body);
            Matcher u = Pattern.compile("Content-Location: (\\S+)").matcher(r.body);
            play(u.find() ? u.group(1) : null, m.find() ? parseInt(m.group(1)) : 0);
            return ok(r);
        } else if (r.path.startsWith("/scrub")) {
            return reply(r, "200 OK", "Content-Type: text/parameters\r\n",
                    "duration: " + durationSec + ".000000\r\nposition: " + positionMs() / 1000 + ".000000\r\n");
        }
        return reply(r, "404 Not Found", "", "");
    }

    private byte[] remote(Request r) {
        Matcher cb = Pattern.compile("callback=([^&]*)").matcher(r.path);
        String callback = cb.find() ? cb.group(1) : "cb";
        if (r.path.contains("/tv/app/SearchInst")) {
            return reply(r, "200 OK", "Content-Type: application/javascript\r\n", callback + "(" + appsJson + ")");
        } else if (r.path.contains("/tv/app/Download=")) {
            return reply(r, "200 OK", "Content-Type: application/javascript\r\n", callback + "({\"result\":0})");
        }
        return reply(r, "404 Not Found", "", "");
    }

    // ---------------------------------------------------------------- DLNA renderer

    private void notifySsdp(String nts) {
        String msg = "NOTIFY * HTTP/1.1\r\nHOST: " + SSDP_GROUP + ":1900\r\nCACHE-CONTROL: max-age=1800\r\nLOCATION: "
                + location() + "\r\nNT: " + RENDERER + "\r\nNTS: " + nts + "\r\nSERVER: Linux/1.0 UPnP/1.0 standin/1.0\r\nUSN: "
                + udn + "::" + RENDERER + "\r\n\r\n";
        send(msg, new InetSocketAddress(SSDP_GROUP, 1900));
    }

    private String location() {
        return "http://" + host + ":" + dlnaPort + "/description.xml";
    }

    private void send(String msg, InetSocketAddress to) {
        byte[] b = msg.getBytes(UTF8);
        try {
            ssdpOut.send(new DatagramPacket(b, b.length, to));
        } catch (IOException ignored) {
        }
    }

    private void ssdpLoop() {
        byte[] buf = new byte[2048];
        while (running) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                ssdp.receive(p);
            } catch (IOException e) {
                return;
            }
            String m = new String(p.getData(), 0, p.getLength(), UTF8);
            Matcher st = Pattern.compile("(?im)^ST:\\s*(\\S+)").matcher(m);
            if (!m.startsWith("M-SEARCH") || !st.find()) {
                continue;
            }
            String t = st.group(1);
            if (t.equals("ssdp:all") || t.equals("upnp:rootdevice") || t.equals(RENDERER) || t.equals(udn)) {
                // Each matching M-SEARCH gets one reply at once, echoing the searched type. A UPnP
                // device waits a random delay of up to the MX seconds in the search. For ssdp:all
                // it also answers once per root device, device and service. A search for the
                // AVTransport or RenderingControl service type gets no reply here, though a real
                // renderer answers those too.
                send("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\nLOCATION: " + location()
                                + "\r\nSERVER: Linux/1.0 UPnP/1.0 standin/1.0\r\nST: " + t + "\r\nUSN: " + udn + "::" + t + "\r\n\r\n",
                        new InetSocketAddress(p.getAddress(), p.getPort()));
            }
        }
    }

    private byte[] dlna(Request r) {
        if (r.path.equals("/description.xml")) {
            String svc = "";
            // Only AVTransport and RenderingControl are listed, while a UPnP MediaRenderer:1 also
            // carries ConnectionManager. The SCPD and event URLs named here get 404 from dlna(),
            // which serves only /description.xml and POSTs under /upnp/. So no service description
            // can be fetched and no event subscription can be made.
            for (String[] s : new String[][]{{AVT, "AVTransport"}, {RC, "RenderingControl"}}) {
                svc += "<service><serviceType>" + s[0] + "</serviceType><serviceId>urn:upnp-org:serviceId:" + s[1]
                        + "</serviceId><SCPDURL>/" + s[1] + ".xml</SCPDURL><controlURL>/upnp/" + s[1]
                        + "</controlURL><eventSubURL>/upnp/" + s[1] + "/event</eventSubURL></service>";
            }
            return reply(r, "200 OK", "Content-Type: text/xml; charset=\"utf-8\"\r\n", "<?xml version=\"1.0\"?>"
                    + "<root xmlns=\"urn:schemas-upnp-org:device-1-0\"><specVersion><major>1</major><minor>0</minor></specVersion>"
                    + "<device><deviceType>" + RENDERER + "</deviceType><friendlyName>" + xml(dlnaName) + "</friendlyName>"
                    + "<manufacturer>standin</manufacturer><modelName>standin</modelName><UDN>" + udn + "</UDN>"
                    + "<serviceList>" + svc + "</serviceList></device></root>");
        }
        if (!r.method.equals("POST") || !r.path.startsWith("/upnp/")) {
            return reply(r, "404 Not Found", "", "");
        }
        String type = r.path.endsWith("/AVTransport") ? AVT : RC, a = String.valueOf(r.action), out;
        // Only CurrentURI is taken. CurrentURIMetaData and InstanceID are ignored, and the same
        // state holds whatever InstanceID a request names.
        if (a.equals("SetAVTransportURI")) {
            mediaUrl = r.params.get("CurrentURI");
            positionMs = 0;
            state = "STOPPED";
            out = "";
        } else if (a.equals("Play")) {
            if (mediaUrl == null) {
                return fault(r, 701, "Transition not available");
            }
            setPlaying(true);
            out = "";
        } else if (a.equals("Pause") || a.equals("Stop")) {
            if (mediaUrl == null) {
                return fault(r, 701, "Transition not available");
            }
            if (a.equals("Pause")) {
                setPlaying(false);
            } else {
                stopMedia();
            }
            out = "";
        } else if (a.equals("Seek")) {
            // Seek ignores the Unit argument and reads Target as a time, dropping any fraction. It
            // clamps the target into 0..durationSec instead of answering UPnP error 711 for an
            // illegal seek target.
            seekTo(seconds(r.params.get("Target")) * 1000L);
            out = "";
        } else if (a.equals("GetPositionInfo")) {
            String d = mediaUrl == null ? "00:00:00" : hms(durationSec) + timeFraction,
                    rel = hms((int) (positionMs() / 1000)) + timeFraction;
            out = "<Track>" + (mediaUrl == null ? 0 : 1) + "</Track><TrackDuration>" + d + "</TrackDuration><TrackMetaData></TrackMetaData>"
                    + "<TrackURI>" + xml(mediaUrl == null ? "" : mediaUrl) + "</TrackURI><RelTime>" + rel + "</RelTime><AbsTime>"
                    + rel + "</AbsTime><RelCount>2147483647</RelCount><AbsCount>2147483647</AbsCount>";
        } else if (a.equals("GetTransportInfo")) {
            out = "<CurrentTransportState>" + state + "</CurrentTransportState><CurrentTransportStatus>OK"
                    + "</CurrentTransportStatus><CurrentSpeed>1</CurrentSpeed>";
        } else if (a.equals("GetVolume")) {
            out = "<CurrentVolume>" + volume + "</CurrentVolume>";
        } else if (a.equals("SetVolume")) {
            volume = Math.max(0, Math.min(100, parseInt(r.params.get("DesiredVolume"))));
            out = "";
        } else {
            return fault(r, 401, "Invalid Action");
        }
        return reply(r, "200 OK", "Content-Type: text/xml; charset=\"utf-8\"\r\nEXT:\r\n", envelope("<u:" + a
                + "Response xmlns:u=\"" + type + "\">" + out + "</u:" + a + "Response>"));
    }

    private static byte[] fault(Request r, int code, String text) {
        return reply(r, "500 Internal Server Error", "Content-Type: text/xml; charset=\"utf-8\"\r\n", envelope(
                "<s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring><detail>"
                        + "<UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>" + code + "</errorCode>"
                        + "<errorDescription>" + text + "</errorDescription></UPnPError></detail></s:Fault>"));
    }

    static String envelope(String inner) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" "
                + "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>" + inner + "</s:Body></s:Envelope>";
    }

    static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
                .replace("&amp;", "&");
    }

    static String xml(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String hms(int s) {
        return String.format(Locale.ROOT, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    static int seconds(String hms) {
        int s = 0;
        for (String part : String.valueOf(hms).split(":")) {
            s = s * 60 + parseInt(part.replaceAll("\\..*", ""));
        }
        return s;
    }

    static int parseInt(String s) {
        return (int) num(s);
    }

    static double num(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- crypto

    static String md5Hex(String text) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(text.getBytes(UTF8))) {
                b.append(String.format("%02x", x & 0xff));
            }
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** AES/CBC/PKCS5 with the transport key and IV; ciphertext as uppercase hex. Null when it fails. */
    static String crypt(int mode, String text) {
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(mode, new SecretKeySpec(md5Hex("lebo-keylebocast").getBytes(UTF8), "AES"),
                    new IvParameterSpec(md5Hex("lebo-ivlebocast").substring(0, 16).getBytes(UTF8)));
            if (mode == Cipher.ENCRYPT_MODE) {
                StringBuilder b = new StringBuilder();
                for (byte x : c.doFinal(text.getBytes(UTF8))) {
                    b.append(String.format("%02X", x & 0xff));
                }
                return b.toString();
            }
            byte[] in = new byte[text.length() / 2];
            for (int i = 0; i < in.length; i++) {
                in[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
            }
            return new String(c.doFinal(in), UTF8);
        } catch (Exception e) {
            return null;
        }
    }
}
