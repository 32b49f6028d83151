// Stand-in for the DNS-SD Java API (com.apple.dnssd) of the embedded mDNS responder: only what the cast SDK calls, done on JmDNS.
package com.apple.dnssd;

public interface QueryListener extends BaseListener {
    void queryAnswered(DNSSDService query, int flags, int ifIndex, String fullName, int rrtype, int rrclass,
                       byte[] rdata, int ttl);
}
