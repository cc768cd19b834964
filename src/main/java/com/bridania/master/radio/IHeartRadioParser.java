/*
 * Walks the feed's events, takes the type attribute of the first nowplaying-info element and the
 * text of the named property elements, and stops at the second nowplaying-info element.
 */
package com.bridania.master.radio;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/**
 * The iHeart (Triton) now-playing format: a nowplaying-info element whose property children are
 * named cue_title, track_artist_name and track_album_name. An entry whose type is not "track"
 * (an ad or a spot) is marked with the album "@nonmusic", which the player keeps out of the
 * history and the display.
 */
public class IHeartRadioParser extends RadioXmlParser {

    @Override
    public AudioPlayer.RadioHistorySongItem parse(InputStream stream) throws Exception {
        // A non-null type also marks that the first entry has already started.
        String song = null, artist = null, album = null, type = null;
        try {
            XmlPullParser parser = newParser(stream);
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("nowplaying-info".equals(parser.getName())) {
                    // Only the first entry counts.
                    if (type != null) {
                        // Properties after this point belong to later entries and are never read.
                        break;
                    }
                    type = parser.getAttributeValue(null, "type");
                } else if ("property".equals(parser.getName())) {
                    // Property names match case-sensitively, and a repeated name overwrites the
                    // earlier value.
                    String name = parser.getAttributeValue(null, "name");
                    if ("cue_title".equals(name)) {
                        song = parser.nextText().trim();
                    } else if ("track_artist_name".equals(name)) {
                        artist = parser.nextText().trim();
                    } else if ("track_album_name".equals(name)) {
                        album = parser.nextText().trim();
                    }
                }
            }
        } finally {
            stream.close();
        }
        // Without a nowplaying-info element there is no result, even if properties were read.
        if (type == null) {
            return null;
        }
        // Song or artist stays null when its property is absent; for a non-track entry the real
        // album is replaced.
        return AudioPlayer.RadioHistorySongItem.make(song, artist, "track".equals(type) ? album : "@nonmusic");
    }
}
