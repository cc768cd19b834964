/*
 * Base of the now-playing feed parsers; subclasses share newParser to open their stream.
 */
package com.bridania.master.radio;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.InputStream;

/**
 * Reads the song now playing from the radio's info feed (AppPreferences.getRadioInfoUrl()). Each
 * GlobalPreferences.RadioParseMode has its own format. A feed without a song gives null.
 */
public abstract class RadioXmlParser {

    public abstract AudioPlayer.RadioHistorySongItem parse(InputStream stream) throws Exception;

    public static XmlPullParser newParser(InputStream stream) throws XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        // A null encoding makes the parser detect it from the stream, such as from the XML
        // declaration.
        parser.setInput(stream, null);
        return parser;
    }
}
