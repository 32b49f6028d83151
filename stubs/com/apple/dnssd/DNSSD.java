// Stand-in for the DNS-SD Java API (com.apple.dnssd) of the embedded mDNS responder: only what the cast SDK calls, done on JmDNS.
package com.apple.dnssd;

import java.net.Inet4Address;
import java.util.Collection;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;
import javax.jmdns.impl.DNSCache;
import javax.jmdns.impl.DNSEntry;
import javax.jmdns.impl.DNSOutgoing;
import javax.jmdns.impl.DNSQuestion;
import javax.jmdns.impl.DNSRecord;
import javax.jmdns.impl.JmDNSImpl;
import javax.jmdns.impl.constants.DNSConstants;
import javax.jmdns.impl.constants.DNSRecordClass;
import javax.jmdns.impl.constants.DNSRecordType;

/** Browse, resolve and A-record queries on the responder DNSSDEmbedded started. */
public class DNSSD {
    /** kDNSServiceErr_Unknown / _Timeout */
    static final int ERR_UNKNOWN = -65537, ERR_TIMEOUT = -65568;
    private static final long WAIT_MS = 3000;

    private static JmDNS responder() throws DNSSDException {
        JmDNS j = DNSSDEmbedded.responder();
        if (j == null) {
            throw new DNSSDException(ERR_UNKNOWN, "mDNS responder not started", null);
        }
        return j;
    }

    /** "_x._tcp" or "_x._tcp." in domain "local." to JmDNS's "_x._tcp.local." */
    private static String qualified(String regType, String domain) {
        String t = regType.endsWith(".") ? regType : regType + ".";
        String d = domain == null || domain.isEmpty() ? "local." : domain;
        return t.endsWith(d) ? t : t + (d.endsWith(".") ? d : d + ".");
    }

    public static DNSSDService browse(final String regType, final BrowseListener listener) throws DNSSDException {
        final JmDNS j = responder();
        final String type = qualified(regType, null);
        final DNSSDService[] self = new DNSSDService[1];
        final ServiceListener sl = new ServiceListener() {
            public void serviceAdded(ServiceEvent e) {
                // This stub always passes 0 for flags and interface index and "local." for the
                // domain, while the Bonjour API reports the real values.
                listener.serviceFound(self[0], 0, 0, e.getName(), regTypeOf(type), "local.");
            }

            public void serviceRemoved(ServiceEvent e) {
                listener.serviceLost(self[0], 0, 0, e.getName(), regTypeOf(type), "local.");
            }

            public void serviceResolved(ServiceEvent e) {
            }
        };
        self[0] = new DNSSDService() {
            public void stop() {
                j.removeServiceListener(type, sl);
            }
        };
        j.addServiceListener(type, sl);
        return self[0];
    }

    private static String regTypeOf(String type) {
        return type.substring(0, type.length() - "local.".length());
    }

    public static DNSSDService resolve(int flags, final int ifIndex, final String serviceName, String regType,
                                       String domain, final ResolveListener listener) throws DNSSDException {
        final JmDNS j = responder();
        final String type = qualified(regType, domain);
        return start(new Op() {
            void run(DNSSDService self) {
                ServiceInfo info = j.getServiceInfo(type, serviceName, WAIT_MS);
                if (info == null || info.getServer() == null || info.getPort() <= 0) {
                    listener.operationFailed(self, ERR_TIMEOUT);
                } else {
                    listener.serviceResolved(self, 0, ifIndex, info.getQualifiedName(), info.getServer(),
                            info.getPort(), new TXTRecord(info.getTextBytes()));
                }
            }
        });
    }

    public static DNSSDService queryRecord(int flags, final int ifIndex, final String hostName, final int rrtype,
                                           final int rrclass, final QueryListener listener) throws DNSSDException {
        final JmDNS j = responder();
        final DNSRecordType type = DNSRecordType.typeForIndex(rrtype);
        final DNSRecordClass cls = DNSRecordClass.classForIndex(rrclass);
        // This stub answers only A records and throws for any other type, while Bonjour
        // queryRecord accepts any record type.
        if (type != DNSRecordType.TYPE_A || !(j instanceof JmDNSImpl)) {
            throw new DNSSDException(ERR_UNKNOWN, "only A records are queried", null);
        }
        final String name = hostName.endsWith(".") ? hostName : hostName + ".";
        return start(new Op() {
            void run(DNSSDService self) {
                DNSCache cache = ((JmDNSImpl) j).getCache();
                long end = System.currentTimeMillis() + WAIT_MS;
                boolean asked = false;
                while (!stopped && System.currentTimeMillis() < end) {
                    Collection<? extends DNSEntry> entries = cache.getDNSEntryList(name, type, cls);
                    for (DNSEntry entry : entries) {
                        if (entry instanceof DNSRecord) {
                            DNSRecord record = (DNSRecord) entry;
                            for (Inet4Address a : record.getServiceInfo(false).getInet4Addresses()) {
                                listener.queryAnswered(self, 0, ifIndex, name, rrtype, rrclass, a.getAddress(),
                                        record.getTTL());
                                // This stub reports only the first address and then ends the
                                // query, while the Bonjour API keeps delivering answers until
                                // stop() is called.
                                return;
                            }
                        }
                    }
                    try {
                        if (!asked) {
                            DNSOutgoing out = new DNSOutgoing(DNSConstants.FLAGS_QR_QUERY);
                            out.addQuestion(DNSQuestion.newQuestion(name, type, cls, false));
                            ((JmDNSImpl) j).send(out);
                            asked = true;
                        }
                        Thread.sleep(50);
                    } catch (Exception e) {
                        break;
                    }
                }
                if (!stopped) {
                    listener.operationFailed(self, ERR_TIMEOUT);
                }
            }
        });
    }

    /** One resolve or query on its own thread; stop() keeps it from answering. */
    private abstract static class Op implements DNSSDService {
        volatile boolean stopped;

        abstract void run(DNSSDService self);

        public void stop() {
            stopped = true;
        }
    }

    private static DNSSDService start(final Op op) {
        new Thread(new Runnable() {
            public void run() {
                op.run(op);
            }
        }, "dnssd-op").start();
        return op;
    }
}
