// Stand-in for the DNS-SD Java API (com.apple.dnssd) of the embedded mDNS responder: only what the cast SDK calls, done on JmDNS.
package com.apple.dnssd;

import java.util.ArrayList;
import java.util.List;

/** Starts and ends the mDNS responder; listeners hear onStart/onEnd/onError. */
public class DNSSDEmbedded {
    public interface Listener {
        void onStart();

        void onEnd();

        void onError();
    }

    private static final List<Listener> listeners = new ArrayList<Listener>();

    public static List<Listener> getListeners() {
        return listeners;
    }

    public static void init(Listener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
        listener.onStart();
    }

    public static void exit() {
        for (Listener l : new ArrayList<Listener>(listeners)) {
            l.onEnd();
        }
    }
}
