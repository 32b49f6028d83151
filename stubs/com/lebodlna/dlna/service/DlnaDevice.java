// Stand-in for the DLNA control-point library (com.lebodlna.dlna.service) the cast SDK uses: a small UPnP control point.
package com.lebodlna.dlna.service;

import java.io.Serializable;

/** One UPnP device: UDN and friendly name. */
public class DlnaDevice implements Serializable {
    public String udnString;
    public String nameString;
}
