/*
 * Scans the whole feed with a pull parser and keeps the texts of the first title, artist and album
 * elements found anywhere, matching tag names without regard to case.
 */
package com.bridania.master.radio;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/**
 * The default now-playing format: the first title, artist and album elements anywhere in the
 * document, e.g. {@code <nowplaying><title>Song</title><artist>Band</artist><album>LP</album></nowplaying>}.
 */
public class DefaultRadioXmlParser extends RadioXmlParser {

    @Override
    public AudioPlayer.RadioHistorySongItem parse(InputStream stream) throws Exception {
        String song = null, artist = null, album = null;
        try {
            XmlPullParser parser = newParser(stream);
            // Each field is filled only once, so later elements with the same name are skipped,
            // yet the loop still reads to the end of the document.
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if (song == null && "title".equalsIgnoreCase(name)) {
                    song = parser.nextText().trim();
                } else if (artist == null && "artist".equalsIgnoreCase(name)) {
                    artist = parser.nextText().trim();
                } else if (album == null && "album".equalsIgnoreCase(name)) {
                    album = parser.nextText().trim();
                }
            }
        } finally {
            // The stream is closed even when parsing throws.
            stream.close();
        }
        // Without a title there is no result, even if an artist or album was found; a missing
        // artist or album stays null in the item.
        return song == null ? null : AudioPlayer.RadioHistorySongItem.make(song, artist, album);
    }
}
