/*
 * Returns as soon as the first song element is found, reading its three attributes; nothing after
 * that element is parsed.
 */
package com.bridania.master.radio;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/**
 * The OSL format: a list of played songs, newest first, each a song element with title, artist
 * and album attributes, e.g. {@code <playlist><song title="Song" artist="Band" album="LP"/>...</playlist>}.
 * The first song is the one playing.
 */
public class OSLRadioXmlParser extends RadioXmlParser {

    @Override
    public AudioPlayer.RadioHistorySongItem parse(InputStream stream) throws Exception {
        try {
            XmlPullParser parser = newParser(stream);
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                // The tag name matches case-insensitively, and a missing attribute gives null for
                // that field.
                if (parser.getEventType() == XmlPullParser.START_TAG && "song".equalsIgnoreCase(parser.getName())) {
                    return AudioPlayer.RadioHistorySongItem.make(parser.getAttributeValue(null, "title"),
                            parser.getAttributeValue(null, "artist"), parser.getAttributeValue(null, "album"));
                }
            }
        } finally {
            // Also runs on the early return, so the stream is closed on every path.
            stream.close();
        }
        // A feed without any song element yields null.
        return null;
    }
}
