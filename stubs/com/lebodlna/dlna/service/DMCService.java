// Stand-in for the DLNA control-point library (com.lebodlna.dlna.service) the cast SDK uses: a small UPnP control point.
package com.lebodlna.dlna.service;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Control point: finds MediaRenderers by SSDP (M-SEARCH every 10 s, NOTIFY alive/byebye heard between) on the
 * phone's Wi-Fi address (loopback when there is none, so nothing goes out of another interface), reads each
 * device description, and drives AVTransport / RenderingControl by SOAP. Results: 0 = success, a UPnP error
 * code or -1 otherwise; null = no answer.
 */
public class DMCService {
    public static class DlnaDeviceEx {
        public DlnaDevice mDLNAMediaDevice;
        String location, avTransport, renderingControl;
        long seen;
    }

    static final Charset UTF8 = Charset.forName("UTF-8");
    static final String GROUP = "239.255.255.250", RENDERER = "urn:schemas-upnp-org:device:MediaRenderer:1",
            AVT = "urn:schemas-upnp-org:service:AVTransport:1", RC = "urn:schemas-upnp-org:service:RenderingControl:1";
    static final int SEARCH_MS = 10000, TIMEOUT_MS = 3000;

    private final Context context;
    private final List<DlnaDeviceEx> renderers = new ArrayList<DlnaDeviceEx>();
    private volatile IDmcCallback callback;
    private volatile boolean running;
    private MulticastSocket search, notify;

    public DMCService(Context context) {
        this.context = context;
    }

    public synchronized int start_dmc_service(IDmcCallback callback) {
        this.callback = callback;
        if (running) {
            return 0;
        }
        try {
            InetAddress address = localAddress();
            NetworkInterface nif = NetworkInterface.getByInetAddress(address);
            if (nif == null) {
                return -1;
            }
            search = new MulticastSocket(new InetSocketAddress(address, 0));
            search.setNetworkInterface(nif);
            notify = new MulticastSocket(1900);
            notify.joinGroup(new InetSocketAddress(GROUP, 1900), nif);
        } catch (IOException e) {
            close();
            return -1;
        }
        running = true;
        thread(new Runnable() {
            public void run() {
                searchLoop();
            }
        });
        thread(new Runnable() {
            public void run() {
                listen(search);
            }
        });
        thread(new Runnable() {
            public void run() {
                listen(notify);
            }
        });
        return 0;
    }

    public synchronized int stop_dmc_service() {
        running = false;
        close();
        return 0;
    }

    private void close() {
        if (search != null) {
            search.close();
        }
        if (notify != null) {
            notify.close();
        }
    }

    private InetAddress localAddress() throws IOException {
        int ip = 0;
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            ip = wm.getConnectionInfo().getIpAddress();
        } catch (Exception ignored) {
        }
        return ip == 0 ? InetAddress.getByName("127.0.0.1")
                : InetAddress.getByAddress(new byte[]{(byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24)});
    }

    private static void thread(Runnable r) {
        Thread t = new Thread(r, "dmc");
        t.setDaemon(true);
        t.start();
    }

    public List<DlnaDeviceEx> getDmrDeviceList() {
        synchronized (renderers) {
            return new ArrayList<DlnaDeviceEx>(renderers);
        }
    }

    // ---------------------------------------------------------------- discovery

    /** Searches now and every SEARCH_MS; a renderer that did not answer the previous search is dropped. */
    private void searchLoop() {
        String msg = "M-SEARCH * HTTP/1.1\r\nHOST: " + GROUP + ":1900\r\nMAN: \"ssdp:discover\"\r\nMX: 1\r\nST: "
                + RENDERER + "\r\n\r\n";
        byte[] b = msg.getBytes(UTF8);
        long last = 0;
        while (running) {
            List<DlnaDeviceEx> gone = new ArrayList<DlnaDeviceEx>();
            synchronized (renderers) {
                for (DlnaDeviceEx d : renderers) {
                    if (d.seen < last) {
                        gone.add(d);
                    }
                }
                renderers.removeAll(gone);
            }
            for (DlnaDeviceEx d : gone) {
                changed(d.mDLNAMediaDevice);
            }
            last = System.currentTimeMillis();
            try {
                search.send(new DatagramPacket(b, b.length, new InetSocketAddress(GROUP, 1900)));
                Thread.sleep(SEARCH_MS);
            } catch (Exception e) {
                return;
            }
        }
    }

    private void listen(MulticastSocket socket) {
        byte[] buf = new byte[2048];
        while (running) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(p);
            } catch (IOException e) {
                return;
            }
            String m = new String(p.getData(), 0, p.getLength(), UTF8);
            String location = header(m, "LOCATION"), usn = header(m, "USN");
            if (m.startsWith("HTTP/1.1 200") && location != null) {
                seen(location);
            } else if (m.startsWith("NOTIFY") && RENDERER.equals(header(m, "NT"))) {
                if ("ssdp:byebye".equals(header(m, "NTS")) && usn != null) {
                    lost(usn.split("::")[0]);
                } else if (location != null) {
                    seen(location);
                }
            }
        }
    }

    private static String header(String msg, String name) {
        Matcher m = Pattern.compile("(?im)^" + name + ":[ \\t]*(.*?)\\s*$").matcher(msg);
        return m.find() ? m.group(1) : null;
    }

    private void seen(String location) {
        synchronized (renderers) {
            for (DlnaDeviceEx d : renderers) {
                if (location.equals(d.location)) {
                    d.seen = System.currentTimeMillis();
                    return;
                }
            }
        }
        DlnaDeviceEx d;
        try {
            d = describe(location);
        } catch (IOException e) {
            return;
        }
        if (d == null) {
            return;
        }
        synchronized (renderers) {
            for (DlnaDeviceEx old : renderers) {
                if (old.mDLNAMediaDevice.udnString.equals(d.mDLNAMediaDevice.udnString)) {
                    old.seen = d.seen;
                    return;
                }
            }
            renderers.add(d);
        }
        changed(d.mDLNAMediaDevice);
    }

    private void lost(String udn) {
        DlnaDeviceEx gone = find(udn);
        if (gone != null) {
            synchronized (renderers) {
                renderers.remove(gone);
            }
            changed(gone.mDLNAMediaDevice);
        }
    }

    private void changed(DlnaDevice device) {
        IDmcCallback cb = callback;
        if (cb != null && running) {
            cb.notify_dmr_device_changed(device);
        }
    }

    /** Reads the device description: friendly name, UDN and the two control URLs. */
    private DlnaDeviceEx describe(String location) throws IOException {
        String xml = http(location, null, null, null);
        if (xml == null || !xml.contains(RENDERER)) {
            return null;
        }
        DlnaDeviceEx d = new DlnaDeviceEx();
        d.location = location;
        d.mDLNAMediaDevice = new DlnaDevice();
        d.mDLNAMediaDevice.nameString = text(xml, "friendlyName");
        d.mDLNAMediaDevice.udnString = text(xml, "UDN");
        String base = text(xml, "URLBase");
        URL root = new URL(base != null ? base : location);
        Matcher m = Pattern.compile("<service>(.*?)</service>", Pattern.DOTALL).matcher(xml);
        while (m.find()) {
            String type = text(m.group(1), "serviceType"), control = text(m.group(1), "controlURL");
            if (control != null && AVT.equals(type)) {
                d.avTransport = new URL(root, control).toString();
            } else if (control != null && RC.equals(type)) {
                d.renderingControl = new URL(root, control).toString();
            }
        }
        d.seen = System.currentTimeMillis();
        return d.mDLNAMediaDevice.udnString == null ? null : d;
    }

    private DlnaDeviceEx find(String udn) {
        synchronized (renderers) {
            for (DlnaDeviceEx d : renderers) {
                if (d.mDLNAMediaDevice.udnString.equals(udn)) {
                    return d;
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- SOAP

    /** Out arguments of the action; "errorCode" when the renderer answers a fault; null when nothing answers. */
    private Map<String, String> call(String udn, boolean avTransport, String action, String... args) {
        DlnaDeviceEx d = find(udn);
        String url = d == null ? null : avTransport ? d.avTransport : d.renderingControl;
        if (url == null) {
            return null;
        }
        String type = avTransport ? AVT : RC;
        StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas."
                + "xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:"
                + action + " xmlns:u=\"" + type + "\">");
        for (int i = 0; i + 1 < args.length; i += 2) {
            body.append('<').append(args[i]).append('>').append(escape(args[i + 1])).append("</").append(args[i]).append('>');
        }
        body.append("</u:").append(action).append("></s:Body></s:Envelope>");
        String reply;
        try {
            reply = http(url, "POST", "\"" + type + "#" + action + "\"", body.toString());
        } catch (IOException e) {
            return null;
        }
        if (reply == null) {
            return null;
        }
        Map<String, String> out = new HashMap<String, String>();
        Matcher m = Pattern.compile("<(\\w+)>([^<]*)</\\1>").matcher(reply);
        while (m.find()) {
            out.put(m.group(1), unescape(m.group(2)));
        }
        return out;
    }

    /** GET (soapAction null) or SOAP POST; the body of a 200 or 500 answer, else null. */
    private static String http(String url, String method, String soapAction, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(TIMEOUT_MS);
        c.setReadTimeout(TIMEOUT_MS);
        try {
            if (soapAction != null) {
                c.setRequestMethod(method);
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
                c.setRequestProperty("SOAPACTION", soapAction);
                byte[] b = body.getBytes(UTF8);
                c.setFixedLengthStreamingMode(b.length);
                OutputStream os = c.getOutputStream();
                os.write(b);
                os.close();
            }
            int code = c.getResponseCode();
            InputStream in = code == 200 ? c.getInputStream() : code == 500 ? c.getErrorStream() : null;
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            return new String(out.toByteArray(), UTF8);
        } catch (SocketTimeoutException e) {
            return null;
        } finally {
            c.disconnect();
        }
    }

    private static String text(String xml, String tag) {
        Matcher m = Pattern.compile("<(?:\\w+:)?" + tag + "(?:\\s[^>]*)?>\\s*(.*?)\\s*</(?:\\w+:)?" + tag + ">",
                Pattern.DOTALL).matcher(xml);
        return m.find() ? unescape(m.group(1)) : null;
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }

    private static int result(Map<String, String> out) {
        if (out == null) {
            return -1;
        }
        String error = out.get("errorCode");
        if (error == null) {
            return 0;
        }
        try {
            return Integer.parseInt(error.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String id(int instance) {
        return String.valueOf(instance);
    }

    public int setAVTransportURI(String udn, int instance, String uri, String metaData) {
        return result(call(udn, true, "SetAVTransportURI", "InstanceID", id(instance), "CurrentURI", uri,
                "CurrentURIMetaData", metaData));
    }

    public int play(String udn, int instance, String speed) {
        return result(call(udn, true, "Play", "InstanceID", id(instance), "Speed", speed));
    }

    public int pause(String udn, int instance) {
        return result(call(udn, true, "Pause", "InstanceID", id(instance)));
    }

    public int stop(String udn, int instance) {
        return result(call(udn, true, "Stop", "InstanceID", id(instance)));
    }

    public int seek(String udn, int instance, String unit, String target) {
        return result(call(udn, true, "Seek", "InstanceID", id(instance), "Unit", unit, "Target", target));
    }

    public PositionInfo getPositionInfo(String udn, int instance) {
        Map<String, String> out = call(udn, true, "GetPositionInfo", "InstanceID", id(instance));
        if (out == null || out.containsKey("errorCode")) {
            return null;
        }
        PositionInfo p = new PositionInfo();
        p.duration = out.get("TrackDuration");
        p.relTime = out.get("RelTime");
        p.trackURI = out.get("TrackURI");
        return p;
    }

    public TransportInfo getTransportInfo(String udn, int instance) {
        Map<String, String> out = call(udn, true, "GetTransportInfo", "InstanceID", id(instance));
        if (out == null || out.containsKey("errorCode")) {
            return null;
        }
        TransportInfo t = new TransportInfo();
        t.state = out.get("CurrentTransportState");
        t.status = out.get("CurrentTransportStatus");
        t.speed = out.get("CurrentSpeed");
        return t;
    }

    /** 0..100, or -1 when the renderer gives none. */
    public int getVolume(String udn, int instance, String channel) {
        Map<String, String> out = call(udn, false, "GetVolume", "InstanceID", id(instance), "Channel", channel);
        try {
            return Integer.parseInt(out.get("CurrentVolume").trim());
        } catch (Exception e) {
            return -1;
        }
    }

    public int setVolume(String udn, int instance, String channel, int volume) {
        return result(call(udn, false, "SetVolume", "InstanceID", id(instance), "Channel", channel,
                "DesiredVolume", String.valueOf(volume)));
    }
}
