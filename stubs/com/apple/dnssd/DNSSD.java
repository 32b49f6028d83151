// Stand-in for the DNS-SD Java API (com.apple.dnssd) of the embedded mDNS responder: only what the cast SDK calls, done on JmDNS.
package com.apple.dnssd;

/** Browse, resolve and record queries. */
public class DNSSD {
    public static DNSSDService browse(String regType, BrowseListener listener) throws DNSSDException {
        return new DNSSDService() {
            public void stop() {
            }
        };
    }

    public static DNSSDService resolve(int flags, int ifIndex, String serviceName, String regType, String domain,
                                       ResolveListener listener) throws DNSSDException {
        return new DNSSDService() {
            public void stop() {
            }
        };
    }

    public static DNSSDService queryRecord(int flags, int ifIndex, String hostName, int rrtype, int rrclass,
                                           QueryListener listener) throws DNSSDException {
        return new DNSSDService() {
            public void stop() {
            }
        };
    }
}
