// Stand-in for the DLNA control-point library (com.lebodlna.dlna.service) the cast SDK uses: a small UPnP control point.
package com.lebodlna.dlna.service;

/** AVTransport GetTransportInfo answer. */
public class TransportInfo {
    public String state;
    public String status;
    public String speed;

    public int describeContents() {
        return 0;
    }
}
