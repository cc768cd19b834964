/*
 * Tests AudioPlayerActivity with two kinds of source: SoundCloud user tracks (type 1) and Spotify
 * artists or playlists (type 0). One MockWebServer from RadioTestData answers by path from the
 * responses map. setUp points the SoundCloud resolve URL, the Spotify API and the music backend at
 * that server. It also registers media info with ShadowMediaPlayer for the two stream URLs so the
 * player can prepare them. Tests read which fragment content_frame shows, the views inside it, and
 * the playlist held by the running player service.
 */
package com.bridania.master.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bridania.master.R;
import com.bridania.master.TestData;
import com.bridania.master.preferences.FestUserPreferences;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.radio.spotify.SpotifyLoginFragment;
import com.bridania.master.soundcloud.SoundcloudApiClient;
import com.spotify.sdk.android.authentication.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerActivityTest {

    /**
     * Two tracks by the same user; only the first is streamable, so only "Hum" should reach the
     * list. The stream URL must match the server.url("/hum") registered in setUp, with the client
     * param appended, so that ShadowMediaPlayer knows the media.
     */
    static final String SOUNDCLOUD_TRACKS = "[{\"streamable\":true,\"duration\":200000,\"title\":\"Hum\",\"stream_url\":\"http://localhost:18089/hum\","
            + "\"artwork_url\":null,\"user\":{\"username\":\"the lamps\"}},"
            + "{\"streamable\":false,\"duration\":100000,\"title\":\"Private\",\"stream_url\":\"x\",\"artwork_url\":null,\"user\":{\"username\":\"the lamps\"}}]";

    /**
     * previewUrl is inserted without quotes, so callers pass either a quoted URL or the bare JSON
     * null.
     */
    static String spotifyTrack(String name, String previewUrl) {
        return "{\"name\":\"" + name + "\",\"uri\":\"spotify:track:" + name + "\",\"duration_ms\":180000,\"preview_url\":" + previewUrl
                + ",\"artists\":[{\"name\":\"The Lamps\"}],\"album\":{\"images\":[{\"url\":\"http://localhost:18089/art.png\"}]}}";
    }

    MockWebServer server;
    Map<String, MockResponse> responses = new HashMap<>();
    Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestData.freshProcess();
        RadioTestData.resetAudioPlayer();
        server = RadioTestData.server(responses);
        RadioTestData.importFeed();
        GlobalPreferences globalPrefs = PreferencesFactory.getGlobalPreferences();
        globalPrefs.setSoundCloudResolveUrl(server.url("/resolve.json?url=").toString());
        globalPrefs.setSpotifyApiUrl(server.url("/spotify/").toString());
        globalPrefs.setMusicBackendUrl(server.url("/backend/").toString());
        // MediaInfo(200000, 0) declares a 200-second track with no preparation delay, so playback
        // can start as soon as it is requested.
        for (String track : new String[]{"/hum" + SoundcloudApiClient.SOUNDCLOUD_CLIENT_PARAM, "/preview"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url(track).toString()), new ShadowMediaPlayer.MediaInfo(200000, 0));
        }
    }

    @After
    public void tearDown() throws Exception {
        RadioTestData.resetAudioPlayer();
        server.shutdown();
    }

    /**
     * type selects the source: 1 is a SoundCloud user name, 0 is a Spotify URI. data is that name
     * or URI.
     */
    static AudioPlayerActivity open(int type, String data) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioPlayerActivity.class).putExtra("type", type).putExtra("data", data);
        return Robolectric.buildActivity(AudioPlayerActivity.class, intent).setup().get();
    }

    static Fragment shown(AudioPlayerActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    static String text(AudioPlayerActivity activity, int id) {
        return ((TextView) shown(activity).getView().findViewById(id)).getText().toString();
    }

    static ArrayList<Track> startedPlaylist() {
        // The playlist the running player service actually received, after the activity has
        // filtered the tracks.
        return RadioTestData.service.get().playlist;
    }

    @Test
    public void soundcloudUserPlaysTheStreamableTracks() throws Exception {
        responses.put("/resolve.json", new MockResponse().setBody(SOUNDCLOUD_TRACKS));

        AudioPlayerActivity activity = open(1, "thelamps");
        RadioTestData.awaitWithService(() -> shown(activity) instanceof AudioPlayerFragment
                && text(activity, R.id.player_song_title).equals("Hum"));

        // The user name is built into a SoundCloud tracks URL and passed in the url parameter,
        // followed by the client id.
        assertTrue(server.takeRequest().getPath().startsWith("/resolve.json?url=http://soundcloud.com/thelamps/tracks&client_id="));
        ListView list = shown(activity).getView().findViewById(R.id.player_track_list);
        // A count of 1 shows the non-streamable "Private" track was left out.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("the lamps", text(activity, R.id.player_artist_name));
        assertTrue(RadioTestData.service.get().player.isPlaying());
        assertEquals("Hum", shadowOf(RadioTestData.service.get()).getLastForegroundNotification()
                .extras.getCharSequence(android.app.Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void spotifyAsksForLoginThenPlaysPreviewsCappedAtThirtySeconds() throws Exception {
        // The backend's swap endpoint exchanges the login code for access and refresh tokens.
        responses.put("/backend/1/swap", new MockResponse().setBody("{\"access_token\":\"tok\",\"refresh_token\":\"ref\"}"));
        responses.put("/spotify/me/", new MockResponse().setBody("{\"id\":\"fan1\",\"product\":\"free\"}"));
        responses.put("/spotify/artists/abc/top-tracks", new MockResponse().setBody("{\"tracks\":["
                + spotifyTrack("One", "\"" + server.url("/preview") + "\"") + "," + spotifyTrack("Two", "null") + "]}"));

        AudioPlayerActivity activity = open(0, "spotify:artist:abc");
        RadioTestData.await(() -> shown(activity) instanceof SpotifyLoginFragment);
        shown(activity).getView().findViewById(R.id.spotify_login_button).performClick();

        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        // 1138 is the request code the login flow is started with; the result is delivered back
        // under the same intent below.
        assertEquals(1138, login.requestCode);
        assertTrue(login.intent.getStringExtra("com.spotify.sdk.android.authentication.REQUEST_URI").contains("client_id=client1"));

        // The user signs in on the accounts page, which sends the browser to the redirect URI.
        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login.intent).setup().get();
        WebView page = (WebView) ((ViewGroup) loginActivity.findViewById(android.R.id.content)).getChildAt(0);
        // Simulates the browser reaching the redirect URI with a code, which makes the login
        // activity finish with that code as its result.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "festapp://spotify?code=c0de");
        assertTrue(loginActivity.isFinishing());
        // Hands the login activity's result back to the player, as the framework would on return.
        shadowOf(activity).receiveResult(login.intent, shadowOf(loginActivity).getResultCode(), shadowOf(loginActivity).getResultIntent());

        RadioTestData.awaitWithService(() -> shown(activity) instanceof AudioPlayerFragment
                && text(activity, R.id.player_song_title).equals("One"));
        FestUserPreferences userPrefs = PreferencesFactory.getFestUserPreferences();
        assertEquals("tok", userPrefs.getSpotifyToken());
        assertEquals("ref", userPrefs.getSpotifyRefreshToken());
        assertEquals("fan1", userPrefs.getSpotifyId());
        assertFalse(userPrefs.isSpotifyPremium());

        // Requests arrive in order: the code swap, then the profile call, which must already carry
        // the new access token.
        RecordedRequest swap = server.takeRequest();
        assertEquals("/backend/1/swap", swap.getPath());
        assertEquals("code=c0de", swap.getBody().readUtf8());
        assertEquals("Bearer tok", server.takeRequest().getHeader("Authorization"));

        // Without premium only tracks with a preview stay, each cut at 30 seconds.
        assertEquals(1, startedPlaylist().size());
        // The preview keeps 30000 ms instead of the track's 180000 ms. Track "Two" has a null
        // preview_url, so it is dropped for a free account.
        assertEquals(30000L, startedPlaylist().get(0).duration);
        assertEquals(server.url("/preview").toString(), startedPlaylist().get(0).streamUrl);
    }

    /**
     * Returns 400 plus the index of the one visible error panel: no connection is 400, no tracks
     * 401, no preview tracks 402, generic 403. It returns 0 if none is visible and -1 if more than
     * one is. For example, if only no_tracks_layout is visible, the loop sets shown to 401.
     */
    static int shownError(AudioPlayerActivity activity) {
        View view = shown(activity).getView();
        int[] panels = {R.id.no_connection_layout, R.id.no_tracks_layout, R.id.no_preview_tracks_layout, R.id.generic_error_layout};
        int shown = 0;
        for (int i = 0; i < panels.length; i++) {
            if (view.findViewById(panels[i]).getVisibility() == View.VISIBLE) {
                shown = shown == 0 ? 400 + i : -1;
            }
        }
        return shown;
    }

    static void awaitError(AudioPlayerActivity activity, int code) throws InterruptedException {
        RadioTestData.awaitWithService(() -> shown(activity) instanceof AudioErrorFragment && shownError(activity) == code);
    }

    @Test
    public void thePlayerShowsAnErrorScreenForEachFailure() throws Exception {
        // 400: no connection; retry once the network is back.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network makes the activity see no connection, which gives the 400 panel.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AudioPlayerActivity offline = open(1, "thelamps");
        awaitError(offline, 400);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The retry will now reach the server, and an empty track list leads to the 401 panel.
        responses.put("/resolve.json", new MockResponse().setBody("[]"));
        clickRetry(offline);

        // 401: the user has no playable tracks.
        awaitError(offline, 401);

        // 402: no track has a preview; 403: Spotify fails.
        PreferencesFactory.getFestUserPreferences().setSpotifyToken("tok");
        responses.put("/spotify/playlists/p1/tracks", new MockResponse().setBody("{\"items\":[{\"track\":" + spotifyTrack("Two", "null") + "}]}"));
        // With no premium flag set, the playlist's only track has no preview, so nothing can play.
        awaitError(open(0, "spotify:user:fest:playlist:p1"), 402);
        // No response is registered for this playlist, so the Spotify call fails and the generic
        // panel appears.
        awaitError(open(0, "spotify:playlist:gone"), 403);
    }

    static void clickRetry(AudioPlayerActivity activity) {
        View view = shown(activity).getView();
        ArrayList<View> buttons = new ArrayList<>();
        // The retry button is found by its visible text, as a user would find it.
        view.findViewsWithText(buttons, activity.getString(R.string.retry), View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
    }
}
