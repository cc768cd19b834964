/*
 * Robolectric tests of the radio screen. Tapping play in RadioActivity's fragment starts the
 * stream through AudioPlayer. The fragment shows the song from a now-playing XML feed or, without
 * one, from the stream's in-band title, and the same song reaches the notification, the share
 * chooser and the history screen. A MockWebServer answers each request from the responses map by
 * path. The shadow media player is told about the stream URL so it can prepare it.
 */
package com.bridania.master.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.bridania.master.LaunchManager;
import com.bridania.master.R;
import com.bridania.master.TestData;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.radio.history.RadioHistoryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class RadioActivityTest {

    /**
     * A complete now-playing document: the screen shows its title, its artist in upper case and
     * its album.
     */
    static final String NOW_PLAYING = "<nowplaying><title>Night Drive</title><artist>The Lamps</artist><album>Neon</album></nowplaying>";

    MockWebServer server;
    /**
     * Maps request paths to replies. A reply replaced mid-test is served on the next fetch, which
     * the retry test relies on.
     */
    Map<String, MockResponse> responses = new HashMap<>();
    Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestData.freshProcess();
        // AudioPlayer.instance lives on across tests, so it is reset both before and after each
        // one to keep playback from carrying over.
        RadioTestData.resetAudioPlayer();
        server = RadioTestData.server(responses);
        RadioTestData.importFeed();
        String streamUrl = PreferencesFactory.getActiveAppPreferences().getRadioStreamUrl();
        // Registers the stream URL with the shadow player as 600000 ms long with no preparation
        // delay, so preparing it succeeds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(streamUrl), new ShadowMediaPlayer.MediaInfo(600000, 0));
        // The stream's in-band title: 16 bytes of audio, then one 32-byte metadata block.
        Buffer stream = new Buffer().write(new byte[16]).writeByte(2)
                .writeUtf8("StreamTitle='Radio Jingle';").write(new byte[5]);
        // With icy-metaint 16, the first 16 bytes are audio, and the next byte, 2, gives the
        // metadata length in 16-byte units: 32 bytes, the 27-character StreamTitle text plus 5
        // zero bytes of padding.
        responses.put("/stream", new MockResponse().setHeader("icy-metaint", "16").setBody(stream));
    }

    @After
    public void tearDown() throws Exception {
        RadioTestData.resetAudioPlayer();
        server.shutdown();
    }

    RadioFragment startRadio() throws Exception {
        // The radio must be reachable from the drawer menu before its screen is built.
        assertTrue(LaunchManager.getMenuEntries(context).stream().anyMatch(e -> e.activityClass == RadioActivity.class));
        RadioActivity activity = Robolectric.buildActivity(RadioActivity.class, RadioActivity.createRadioIntent(context)).setup().get();
        // The fragment sits in the container view; tapping play there starts the stream.
        RadioFragment fragment = (RadioFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        fragment.getView().findViewById(R.id.radio_playpause).performClick();
        return fragment;
    }

    static String shown(RadioFragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void playsTheStreamShowsNowPlayingWithNotificationAndListsTheHistory() throws Exception {
        // With RadioParseMode set to DEFAULT, the song shown comes from the /nowplaying.xml reply.
        TestData.importSettings("{\"Radio\": {\"RadioParseMode\": \"DEFAULT\"}}");
        responses.put("/nowplaying.xml", new MockResponse().setBody(NOW_PLAYING));

        RadioFragment fragment = startRadio();
        RadioTestData.await(() -> shown(fragment, R.id.radio_title).equals("Night Drive"));
        assertTrue(AudioPlayer.instance.isRadioPlaying());
        assertEquals("THE LAMPS", shown(fragment, R.id.radio_artist));
        assertEquals("Neon", shown(fragment, R.id.radio_album));

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification posted under id 123 carries the song title as its text.
        Notification notification = shadowOf(manager).getNotification(123);
        assertEquals("Night Drive", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The share item offers the song in a chooser.
        shadowOf(fragment.getActivity()).clickMenuItem(R.id.menu_share);
        Intent chooser = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a text intent of the form "title - artist".
        assertEquals("Night Drive - The Lamps", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

        fragment.getView().findViewById(R.id.radio_history).performClick();
        Intent next = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(RadioHistoryActivity.class.getName(), next.getComponent().getClassName());

        // The song heard now comes first, then the feed's list, newest first.
        ListView list = Robolectric.buildActivity(RadioHistoryActivity.class, next).setup().get().findViewById(R.id.radio_history_list);
        // Three rows: the song heard now, then the feed's two songs.
        assertEquals(3, list.getAdapter().getCount());
        String[] songs = {"Night Drive", "Late Song", "Early Song"};
        for (int i = 0; i < songs.length; i++) {
            assertEquals(songs[i], ((AudioPlayer.RadioHistorySongItem) list.getAdapter().getItem(i)).song);
        }

        // Tapping again stops the stream and takes the notification away.
        fragment.getView().findViewById(R.id.radio_playpause).performClick();
        // Stopping also cancels notification 123, so it can no longer be found.
        assertTrue(!AudioPlayer.instance.isRadioPlaying());
        assertEquals(null, shadowOf(manager).getNotification(123));
    }

    @Test
    public void aNowPlayingFeedThatFailsOnceIsCheckedAgain() throws Exception {
        TestData.importSettings("{\"Radio\": {\"RadioParseMode\": \"DEFAULT\"}}");
        // The body breaks off after an opening title tag, so parsing fails and the title stays
        // empty.
        responses.put("/nowplaying.xml", new MockResponse().setBody("<nowplaying><title>"));
        RadioFragment fragment = startRadio();
        RadioTestData.await(() -> shown(fragment, R.id.radio_title).isEmpty());

        responses.put("/nowplaying.xml", new MockResponse().setBody(NOW_PLAYING));
        // Moving the main looper's clock ahead five seconds lets the next check run, and it
        // fetches the complete document now in the map.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        RadioTestData.await(() -> shown(fragment, R.id.radio_title).equals("Night Drive"));
    }

    @Test
    public void withoutAnInfoFeedTheStreamsOwnTitleShowsAndSurvivesTheScreen() throws Exception {
        // No RadioParseMode is imported here, so the title comes from the stream's metadata block.
        RadioFragment fragment = startRadio();
        RadioTestData.await(() -> shown(fragment, R.id.radio_title).equals("Radio Jingle"));
        // The player keeps the last in-band title, and a new screen reads it from there.
        assertEquals("Radio Jingle", AudioPlayer.instance.getMostCurrentMetaData());

        // A new screen while the stream plays shows the title at once.
        RadioFragment second = startRadioScreen();
        RadioTestData.await(() -> shown(second, R.id.radio_title).equals("Radio Jingle"));
    }

    /**
     * Builds a second radio screen without tapping play, because the stream is still playing.
     */
    RadioFragment startRadioScreen() {
        RadioActivity activity = Robolectric.buildActivity(RadioActivity.class, RadioActivity.createRadioIntent(context)).setup().get();
        return (RadioFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
