// Stand-in for the DLNA control-point library (com.lebodlna.dlna.service) the cast SDK uses: a small UPnP control point.
package com.lebodlna.dlna.service;

/** AVTransport GetPositionInfo answer. */
public class PositionInfo {
    public String duration;
    public String relTime;
    public String trackURI;
}
