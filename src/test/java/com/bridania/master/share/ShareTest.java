/*
 * A Robolectric test of sharing a performer. It points the short-link host preference at a mock
 * server, opens the artist detail screen for artist 1 and clicks its share menu item. It then
 * checks both the shortening request that reached the server and the chooser intent the activity
 * started, whose inner send intent carries the short link as text.
 */
package com.bridania.master.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bridania.master.R;
import com.bridania.master.lineup.LineupTestSupport;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.preferences.PreferencesFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    MockWebServer server;

    @Before
    public void setUp() throws Exception {
        // The lineup feed is loaded before the screen is built, because the artist detail intent
        // below refers to artist id 1.
        LineupTestSupport.freshProcessWithFeed();
        server = new MockWebServer();
        server.start();
        // The base URL's trailing slash is stripped before it is stored as the short-link host.
        PreferencesFactory.getGlobalPreferences().setShortUrlHost(server.url("/").toString().replaceAll("/$", ""));
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Sharing from the performer screen shortens the artist's link and offers it to apps. */
    @Test
    public void shareMenuSendsTheShortLink() throws Exception {
        // Exactly one shortening response is queued, so the share flow can make only one
        // successful call.
        server.enqueue(new MockResponse().setBody("{\"shorturl\":\"http://s.example/a1\"}"));
        Intent intent = ArtistDetailActivity.createArtistIntent(RuntimeEnvironment.getApplication(), 1);
        ArtistDetailActivity activity = Robolectric.buildActivity(ArtistDetailActivity.class, intent).setup().get();

        shadowOf(activity).clickMenuItem(R.id.menu_share);
        // Peeking leaves the started intent in place, so getNextStartedActivity below can still
        // consume it.
        LineupTestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        RecordedRequest request = server.takeRequest();
        // The path is passed as the failure message, so a mismatch prints the whole request path.
        assertTrue(request.getPath(), request.getPath().startsWith("/yourls-api.php?"));
        assertTrue(request.getPath(), request.getPath().endsWith("&url=http://share.example/1/performer/1"));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent as its EXTRA_INTENT, and that inner intent
        // carries the shortened link.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://s.example/a1", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
