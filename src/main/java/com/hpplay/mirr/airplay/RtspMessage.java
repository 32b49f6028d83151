/*
 * Parses the text of an RTSP message: the first line into method, URI and version, and each "Name:
 * value" line into parallel name and value lists that getHeader searches. parse() clears the
 * headers and stores the text and length on each call; toString() returns the last text parsed, or
 * an empty string before any parse.
 */
package com.hpplay.mirr.airplay;

import java.nio.ByteBuffer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class RtspMessage {

    private int state = 0;
    private int contentLength;
    private String method;
    private String uri;
    private String version;
    private Vector<String> headerNames = new Vector<String>();
    private Vector<String> headerValues = new Vector<String>();
    private ByteBuffer buffer = ByteBuffer.allocate(1024);
    private String rawText;

    public RtspMessage() {

    }

    /**
     * Exact, case-sensitive match; with duplicate names the first value wins, and a missing name
     * gives null.
     */
    public String getHeader(String name) {
        int index = headerNames.indexOf(name);
        if (index == -1) {
            return null;
        } else {
            return headerValues.elementAt(index);
        }
    }

    public void parse(String text, byte[] data, int length) {
        contentLength = length;
        headerNames.clear();
        headerValues.clear();
        rawText = text;
        if (data == null)
            state = 0;

        // Without MULTILINE, ^ anchors at the start of the text, so only the first line can match;
        // on no match, method, uri and version keep their values from an earlier parse.
        Pattern firstLinePattern = Pattern
                .compile("^(\\w+)\\W(.+)\\WRTSP/(.+)\r\n");

        Matcher matcher = firstLinePattern.matcher(text);
        if (matcher.find()) {
            method = matcher.group(1).trim();
            uri = matcher.group(2).trim();
            version = matcher.group(3).trim();
        }

        // Each header line must end in CRLF; \W consumes exactly one character after the colon,
        // and the value is stored untrimmed.
        Pattern headerPattern = Pattern.compile("^([\\w-]+):\\W(.+)\r\n",
                Pattern.MULTILINE);
        matcher = headerPattern.matcher(text);
        while (matcher.find()) {
            headerNames.add(matcher.group(1));
            headerValues.add(matcher.group(2));
        }
    }

    @Override
    public String toString() {
        if (rawText == null)
            return "";
        return rawText.toString();
    }
}
