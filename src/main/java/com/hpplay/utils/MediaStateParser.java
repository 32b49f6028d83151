/*
 * Turns a key/value XML stream into a MediaStateInfo with a single forward pass of a pull parser.
 * Each <key> element's text is remembered, and the next <string> or <integer> element fills the
 * field chosen by that key. Some integer values are converted to int, while vdnumber and vdeid are
 * kept as text. A parse or number error is logged and ends the pass, and the fields set before it
 * remain. The isComplete flag can then override the stop type.
 */
package com.hpplay.utils;

import com.hpplay.bean.MediaStateInfo;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class MediaStateParser {
    private static final String TAG = "k";

    /**
     * A new MediaStateInfo is created before any parsing, so a stream that is not valid XML still
     * yields an object with no fields set. The stream is read as UTF-8 and is not closed here.
     */
    public static MediaStateInfo parseMediaState(InputStream inputStream,
                                                 boolean isComplete) {
        MediaStateInfo info = new MediaStateInfo();
        try {
            XmlPullParser xmlpullparser = XmlPullParserFactory.newInstance()
                    .newPullParser();
            xmlpullparser.setInput(inputStream, "UTF-8");
            String tag;
            // value of the last <key> element, selects which field the next value fills
            String key = null;
            // Before the first next() call this is START_DOCUMENT, which the switch ignores.
            int eventType = xmlpullparser.getEventType();
            do {
                // 1 = END_DOCUMENT
                if (eventType == XmlPullParser.END_DOCUMENT)
                    break;
                // getName() is null for text events; comparing from the literal side keeps the
                // checks below from throwing on null.
                tag = xmlpullparser.getName();
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;

                    // Event 2 is START_TAG. key keeps its value until the next <key>, so each
                    // value element is matched against the most recent key. A value of the other
                    // element type, such as <string> after "Duration", is skipped. Key names match
                    // case-sensitively.
                    case XmlPullParser.START_TAG:
                        if ("key".equals(tag))
                            key = xmlpullparser.nextText();
                        if ("category".equals(key)) {
                            if ("string".equals(tag))
                                info.setCategory(xmlpullparser.nextText());
                            break;
                        }
                        if ("sessionID".equals(key)) {
                            if ("integer".equals(tag))
                                info.setSessionID(Integer.valueOf(xmlpullparser.nextText()));
                            break;
                        }
                        if ("state".equals(key)) {
                            if ("string".equals(tag)) {
                                String state = xmlpullparser.nextText();
                                // Any state text containing one of these markers collapses to
                                // "error". For example, "playfailed" contains "playfaile" and
                                // becomes "error", while "playing" is stored unchanged.
                                if (state.contains("error")
                                        || state.contains("playfaile")
                                        || state.contains("playfailure"))
                                    state = "error";
                                info.setState(state);
                            }
                            break;
                        }
                        if ("Duration".equals(key)) {
                            if ("integer".equals(tag))
                                info.setDuration(Integer.valueOf(xmlpullparser
                                        .nextText()));
                            break;
                        }
                        if ("vdlist".equals(key)) {
                            if ("string".equals(tag))
                                info.setVdlist(xmlpullparser.nextText());
                            break;
                        }
                        if ("vdnumber".equals(key)) {
                            if ("integer".equals(tag))
                                info.setVdnumber(xmlpullparser.nextText());
                            break;
                        }
                        if ("Position".equals(key)) {
                            if ("integer".equals(tag))
                                info.setPosition(Integer.valueOf(xmlpullparser
                                        .nextText()));
                            break;
                        }
                        if ("reason".equals(key)) {
                            if ("string".equals(tag))
                                info.setReason(xmlpullparser.nextText());
                            break;
                        }
                        if ("packagename".equals(key)) {
                            if ("string".equals(tag))
                                info.setPackagename(xmlpullparser.nextText());
                            break;
                        }
                        if ("vdeid".equals(key)) {
                            if ("integer".equals(tag))
                                info.setVdeid(xmlpullparser.nextText());
                            break;
                        }
                        if ("stoptype".equals(key)) {
                            if ("string".equals(tag))
                                info.setStoptype(xmlpullparser.nextText());
                            break;
                        }
                        if ("volumemax".equals(key)) {
                            if ("integer".equals(tag))
                                info.setVolumemax(Integer.valueOf(xmlpullparser
                                        .nextText()));
                            break;
                        }
                        if ("currentvolume".equals(key)) {
                            if ("integer".equals(tag))
                                info.setCurrentvolume(Integer.valueOf(xmlpullparser
                                        .nextText()));
                            break;
                        }
                        if ("currentno".equals(key)) {
                            if ("integer".equals(tag))
                                info.setCurrno(Integer.valueOf(xmlpullparser
                                        .nextText()));
                            break;
                        }
                        // This is the last key tested, so an unrecognised key reaches this check
                        // and breaks without setting anything.
                        if ("currentpageurl".equals(key) && "string".equals(tag))
                            info.setCurrentpageurl(xmlpullparser.nextText());
                        break;

                    case XmlPullParser.END_TAG:
                        break;
                }

                // After nextText() the parser sits on an END_TAG, so next() moves to the event
                // after the value element.
                eventType = xmlpullparser.next();
            } while (true);
        } catch (Exception e) {
            // Only a warning is logged; the partly filled info still falls through to the return
            // below.
            LeLog.w(TAG, e);
        }
        // The completion flag replaces any stoptype read from the stream, including after a parse
        // failure.
        if (isComplete)
            info.setStoptype("media_completion");
        return info;
    }
}
