// Stand-in for the DNS-SD Java API (com.apple.dnssd) of the embedded mDNS responder: only what the cast SDK calls, done on JmDNS.
package com.apple.dnssd;

/** A running browse/resolve/query; stop() ends it. */
public interface DNSSDService {
    void stop();
}
