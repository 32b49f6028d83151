// Stand-in for the DNS-SD Java API (com.apple.dnssd) of the embedded mDNS responder: only what the cast SDK calls, done on JmDNS.
package com.apple.dnssd;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/** TXT rdata: length-prefixed entries in wire order, read by index. */
public class TXTRecord {
    private final List<byte[]> entries = new ArrayList<byte[]>();

    public TXTRecord(byte[] rdata) {
        int i = 0;
        while (rdata != null && i < rdata.length) {
            int len = rdata[i] & 0xff;
            int end = Math.min(rdata.length, i + 1 + len);
            byte[] e = new byte[end - i - 1];
            System.arraycopy(rdata, i + 1, e, 0, e.length);
            entries.add(e);
            i = end;
        }
    }

    public int size() {
        return entries.size();
    }

    /** The value (text after the first '=', or the whole entry) of entry index; null past the end. */
    public String getValueAsString(int index) {
        if (index < 0 || index >= entries.size()) {
            return null;
        }
        String s = new String(entries.get(index), Charset.forName("UTF-8"));
        int eq = s.indexOf('=');
        return eq < 0 ? s : s.substring(eq + 1);
    }
}
