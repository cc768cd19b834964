/*
 * Checks the now-playing parsing for each radio parse mode by calling RadioInfoTask.doInBackground
 * directly on the test thread against the mock server. nowPlaying sets the global parse mode,
 * registers the XML under /nowplaying.xml and returns the parsed song item, or null. The feed
 * imported in setUp puts the info URL on that test server.
 */
package com.bridania.master.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bridania.master.TestData;
import com.bridania.master.preferences.GlobalPreferences.RadioParseMode;
import com.bridania.master.preferences.PreferencesFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * The now-playing fetch reads the info feed with the parser of the parse mode.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioParseModeTest {

    MockWebServer server;
    Map<String, MockResponse> responses = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        TestData.freshProcess();
        server = RadioTestData.server(responses);
        RadioTestData.importFeed();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    AudioPlayer.RadioHistorySongItem nowPlaying(RadioParseMode mode, String xml) {
        PreferencesFactory.getGlobalPreferences().setRadioParseMode(mode);
        responses.put("/nowplaying.xml", new MockResponse().setBody(xml));
        // Each call replaces the earlier /nowplaying.xml response, because the map keeps one entry
        // per key, so several calls can run one after another in a single test.
        return AudioPlayer.instance.new RadioInfoTask().doInBackground();
    }

    static void assertSong(AudioPlayer.RadioHistorySongItem item, String song, String artist, String album) {
        assertEquals(song, item.song);
        assertEquals(artist, item.artist);
        assertEquals(album, item.album);
    }

    @Test
    public void eachParseModeReadsItsOwnFormat() {
        // In DEFAULT mode the first title element in document order wins, even one nested inside
        // station. A missing album comes back as an empty string, not null.
        assertSong(nowPlaying(RadioParseMode.DEFAULT,
                "<nowplaying><station><title>Ignored</title></station><title>Song A</title><artist>Band A</artist></nowplaying>"),
                "Ignored", "Band A", "");
        // Element order does not matter: artist before title still gives both, and album is read
        // too.
        assertSong(nowPlaying(RadioParseMode.DEFAULT,
                "<np><artist>Band A</artist><title>Song A</title><album>LP</album></np>"), "Song A", "Band A", "LP");

        // OSL: the newest of the played songs.
        assertSong(nowPlaying(RadioParseMode.OSL,
                "<playlist><song title=\"Song B\" artist=\"Band B\" album=\"EP\"/><song title=\"Older\" artist=\"X\"/></playlist>"),
                "Song B", "Band B", "EP");

        // iHeart: the first entry's properties; a spot is not music.
        String track = "<nowplaying-info-list><nowplaying-info type=\"%s\">"
                + "<property name=\"cue_title\"><![CDATA[Song C]]></property>"
                + "<property name=\"track_artist_name\"><![CDATA[Band C]]></property>"
                + "<property name=\"track_album_name\">Live</property></nowplaying-info>"
                + "<nowplaying-info type=\"track\"><property name=\"cue_title\">Older</property></nowplaying-info></nowplaying-info-list>";
        // The same two-entry list is formatted with the first entry's type. As track, that first
        // entry's properties are read whether CDATA or plain text, and the older second entry is
        // ignored.
        assertSong(nowPlaying(RadioParseMode.IHEART, String.format(track, "track")), "Song C", "Band C", "Live");
        // As ad, the entry is not music and its album comes back as @nonmusic.
        assertEquals("@nonmusic", nowPlaying(RadioParseMode.IHEART, String.format(track, "ad")).album);
    }

    @Test
    public void aFeedWithoutASongOrNotXmlGivesNothing() {
        // A feed with no title, an empty playlist or list, and text that is not XML each give null
        // rather than an item with blanks.
        assertNull(nowPlaying(RadioParseMode.DEFAULT, "<nowplaying><artist>Band</artist></nowplaying>"));
        assertNull(nowPlaying(RadioParseMode.OSL, "<playlist/>"));
        assertNull(nowPlaying(RadioParseMode.IHEART, "<nowplaying-info-list/>"));
        assertNull(nowPlaying(RadioParseMode.DEFAULT, "not xml <"));
        // No map key is a prefix of /missing.xml, so the server answers 404; that also gives null,
        // and the registered body is never fetched.
        PreferencesFactory.getActiveAppPreferences().putRadioInfoUrl(server.url("/missing.xml").toString());
        assertNull(nowPlaying(RadioParseMode.DEFAULT, "unused"));
    }
}
