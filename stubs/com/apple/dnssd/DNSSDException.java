// Stand-in for the DNS-SD Java API (com.apple.dnssd) of the embedded mDNS responder: only what the cast SDK calls, done on JmDNS.
package com.apple.dnssd;

public class DNSSDException extends Exception {
    private final int errorCode;

    public DNSSDException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
