/*
 * Exercises SoundcloudApiClient against a mock server that answers from the responses map, keyed
 * by request path. The resolve URL preference points at that server, so each lookup becomes a
 * request for /resolve.json?url= followed by a profile or set link. Listener callbacks append
 * either a track list or the string "error" to results, and tests wait for an entry and remove it,
 * so each call's outcome is read once and in order. The tests cover a user name followed through a
 * redirect, a full set link, dropping non-streamable tracks, the has-tracks check, and errors for
 * an unknown user or a reply that is not a list.
 */
package com.bridania.master.soundcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bridania.master.TestData;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.radio.RadioTestData;
import com.bridania.master.radio.Track;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class SoundcloudApiClientTest {

    static final String TRACK = "{\"streamable\":%s,\"duration\":%d,\"title\":\"%s\",\"stream_url\":\"https://api.soundcloud.example/tracks/%d/stream\","
            + "\"artwork_url\":\"https://img.example/%d.jpg\",\"user\":{\"username\":\"the lamps\"}}";

    MockWebServer server;
    /**
     * Filled by each test before it calls the client. A path that is not in the map gets whatever
     * RadioTestData.server answers for unknown paths, and the "nobody" case depends on that.
     */
    Map<String, MockResponse> responses = new HashMap<>();
    /**
     * Holds an ArrayList<Track> for a success or the string "error" for a failure, in callback
     * order.
     */
    List<Object> results = new ArrayList<>();

    SoundcloudApiClient.OnSoundcloudListener listener = new SoundcloudApiClient.OnSoundcloudListener() {
        @Override
        public void onFinished(ArrayList<Track> tracks) {
            results.add(tracks);
        }

        @Override
        public void onError() {
            results.add("error");
        }
    };

    @Before
    public void setUp() throws Exception {
        TestData.freshProcess();
        server = RadioTestData.server(responses);
        // The resolve URL ends in "?url=", so the looked-up link is appended to it directly. The
        // map keys below show the resulting full paths.
        PreferencesFactory.getGlobalPreferences().setSoundCloudResolveUrl(server.url("/resolve.json?url=").toString());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @SuppressWarnings("unchecked")
    ArrayList<Track> tracks() throws InterruptedException {
        RadioTestData.await(() -> !results.isEmpty());
        return (ArrayList<Track>) results.remove(0);
    }

    @Test
    public void findsTheStreamableTracksOfAUserOrASet() throws Exception {
        // A user name: its tracks page, where SoundCloud redirects to the track list.
        responses.put("/resolve.json?url=http://soundcloud.com/thelamps/tracks", new MockResponse().setResponseCode(302).setHeader("Location", "/users/7/tracks"));
        responses.put("/users/7/tracks", new MockResponse().setBody("[" + String.format(TRACK, true, 200000, "Hum", 1, 1) + ","
                + String.format(TRACK, false, 90000, "Demo", 2, 2) + "]"));
        SoundcloudApiClient.getUserTracks(RuntimeEnvironment.getApplication(), "thelamps", listener);
        ArrayList<Track> tracks = tracks();
        // "Demo" has streamable false and is dropped, so only "Hum" remains.
        assertEquals(1, tracks.size());
        Track hum = tracks.get(0);
        assertEquals("Hum", hum.title);
        assertEquals("the lamps", hum.artist);
        assertEquals(200000L, hum.duration);
        assertEquals("https://img.example/1.jpg", hum.albumArt);
        // The client appends ?client_id= to the stream URL; its value is not checked.
        assertTrue(hum.streamUrl.startsWith("https://api.soundcloud.example/tracks/1/stream?client_id="));

        // A full link to a set: the tracks of the set.
        responses.put("/resolve.json?url=https://soundcloud.com/thelamps/sets/live", new MockResponse().setBody("{\"tracks\":["
                + String.format(TRACK, true, 1000, "Intro", 3, 3) + "," + String.format(TRACK, true, 2000, "Outro", 4, 4) + "]}"));
        // A full https link is used as given, with no prefix or /tracks suffix added. This reply
        // is an object with a tracks array instead of a bare array, and "Outro" comes second.
        SoundcloudApiClient.getUserTracks(RuntimeEnvironment.getApplication(), "https://soundcloud.com/thelamps/sets/live", listener);
        assertEquals("Outro", tracks().get(1).title);

        // The check for tracks reads the same list.
        final List<Boolean> hasTracks = new ArrayList<>();
        // Goes through the same resolve and redirect entries as the first call, and "Hum" is
        // streamable, so it reports true. Its onError is empty, so a failure would only show up as
        // the wait ending with hasTracks still empty.
        SoundcloudApiClient.checkIfUserHasTracks(RuntimeEnvironment.getApplication(), "thelamps", new SoundcloudApiClient.OnSoundcloudHasTracksListener() {
            @Override
            public void onFinished(boolean has) {
                hasTracks.add(has);
            }

            @Override
            public void onError() {
            }
        });
        RadioTestData.await(() -> !hasTracks.isEmpty());
        assertTrue(hasTracks.get(0));
    }

    @Test
    public void anUnknownUserOrABadReplyIsAnError() throws Exception {
        // The map has no entry for this name's resolve path.
        SoundcloudApiClient.getUserTracks(RuntimeEnvironment.getApplication(), "nobody", listener);
        RadioTestData.await(() -> !results.isEmpty());
        assertEquals("error", results.remove(0));

        // The body parses as JSON but is neither a list nor an object with tracks, so the client
        // reports an error.
        responses.put("/resolve.json?url=http://soundcloud.com/odd/tracks", new MockResponse().setBody("{\"not\":\"a list\"}"));
        SoundcloudApiClient.getUserTracks(RuntimeEnvironment.getApplication(), "odd", listener);
        RadioTestData.await(() -> !results.isEmpty());
        assertEquals("error", results.remove(0));
    }
}
