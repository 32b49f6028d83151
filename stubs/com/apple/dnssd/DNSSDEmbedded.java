// Stand-in for the DNS-SD Java API (com.apple.dnssd) of the embedded mDNS responder: only what the cast SDK calls, done on JmDNS.
package com.apple.dnssd;

import com.hpplay.utils.DeviceUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.List;

import javax.jmdns.JmDNS;

/**
 * Starts and ends the mDNS responder (a JmDNS bound to the phone's Wi-Fi address, loopback when there
 * is none, so nothing goes out of another interface); listeners hear onStart/onEnd/onError.
 */
public class DNSSDEmbedded {
    public interface Listener {
        void onStart();

        void onEnd();

        void onError();
    }

    private static final List<Listener> listeners = new ArrayList<Listener>();
    private static JmDNS jmdns;

    public static List<Listener> getListeners() {
        return listeners;
    }

    static synchronized JmDNS responder() {
        return jmdns;
    }

    public static void init(final Listener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
        new Thread(new Runnable() {
            public void run() {
                boolean ok;
                synchronized (DNSSDEmbedded.class) {
                    try {
                        if (jmdns == null) {
                            String ip = DeviceUtils.getLocalIp();
                            InetAddress address = ip == null || ip.equals("0.0.0.0")
                                    ? InetAddress.getByName("127.0.0.1") : InetAddress.getByName(ip);
                            // JmDNS falls back to the default interface when the address has none
                            if (NetworkInterface.getByInetAddress(address) == null) {
                                throw new java.io.IOException("no interface holds " + address);
                            }
                            jmdns = JmDNS.create(address, "phone-" + address.getHostAddress().replace('.', '-'));
                        }
                        ok = true;
                    } catch (Exception e) {
                        ok = false;
                    }
                }
                if (ok) {
                    listener.onStart();
                } else {
                    listener.onError();
                }
            }
        }, "dnssd-init").start();
    }

    public static void exit() {
        final JmDNS old;
        synchronized (DNSSDEmbedded.class) {
            old = jmdns;
            jmdns = null;
        }
        new Thread(new Runnable() {
            public void run() {
                try {
                    if (old != null) {
                        old.close();
                    }
                } catch (Exception ignored) {
                }
                List<Listener> copy;
                synchronized (listeners) {
                    copy = new ArrayList<Listener>(listeners);
                }
                for (Listener l : copy) {
                    l.onEnd();
                }
            }
        }, "dnssd-exit").start();
    }
}
