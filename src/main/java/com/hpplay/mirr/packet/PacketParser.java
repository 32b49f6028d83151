/*
 * Parses in one pass over the pull-parser events, acting only on start tags and carrying a pending
 * key from a key element to the element after it. Nothing before the first dict is read.
 */
package com.hpplay.mirr.packet;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.ByteArrayInputStream;

/**
 * Reads a receiver's property-list text: the first &lt;dict&gt; gives a MultiplePacket whose
 * &lt;key&gt; elements are paired with the value element after each (string, integer, real, date,
 * true, false).
 */
public class PacketParser {

    public static Object parse(byte[] data) throws Exception {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(new ByteArrayInputStream(data), "UTF-8");
        MultiplePacket packet = null;
        String key = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) continue;
            String tag = parser.getName();
            if ("dict".equals(tag)) {
                // A second dict, nested or following, ends the walk, so its entries never reach
                // the packet.
                if (packet != null) break;
                packet = new MultiplePacket();
            } else if (packet == null) {
                continue;
            } else if ("key".equals(tag)) {
                key = parser.nextText();
            } else if (key != null) {
                if ("true".equals(tag) || "false".equals(tag)) {
                    // The value is taken from the tag name itself, because true and false elements
                    // carry no text.
                    packet.put(key, Boolean.valueOf(tag));
                } else {
                    String text = parser.nextText().trim();
                    // A malformed number throws NumberFormatException out of parse; string, date
                    // and any other tag are stored as trimmed text.
                    if ("integer".equals(tag)) packet.put(key, Long.valueOf(text));
                    else if ("real".equals(tag)) packet.put(key, Double.valueOf(text));
                    else packet.put(key, text);
                }
                key = null;
            }
        }
        // Null when the input has no dict element.
        return packet;
    }
}
