/*
 * Walks the live story screen end to end. It checks that the screen is in the drawer, then that
 * its web view loads a device-specific page from the mock server and stores that URL. It then
 * checks share links, the Bluetooth banner, the retry screen after a failed load, and the exit
 * button. The steps run in order on one activity, and each one relies on the fragment state left
 * by the step before it.
 */
package com.bridania.master.livestory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebViewClient;

import com.bridania.master.LaunchManager;
import com.bridania.master.R;
import com.bridania.master.TestData;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.social.SocialFeed;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class LiveStoryActivityTest {

    MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        TestData.freshProcess();
        server.start();
        SocialFeed.importFeed(server);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void menuOpensTheLiveStoryPage() throws Exception {
        boolean inMenu = false;
        for (BaseActivity.DrawerEntry entry : LaunchManager.getMenuEntries(RuntimeEnvironment.getApplication())) {
            // The |= keeps inMenu true once any entry matches, whatever entries come after it.
            inMenu |= entry.activityClass == LiveStoryActivity.class;
        }
        assertTrue(inMenu);

        final LiveStoryActivity activity = Robolectric.buildActivity(LiveStoryActivity.class).setup().get();
        // The fragment and its web view both appear after setup returns, so both are null-checked
        // before either is used.
        SocialFeed.await(() -> activity.webViewFragment != null && activity.webViewFragment.webView != null);
        LiveStoryWebViewFragment fragment = activity.webViewFragment;

        String url = shadowOf(fragment.webView).getLastLoadedUrl();
        // The URL is the server's /story path with a device_id query first and is_native=true
        // last; the message argument prints the whole URL on failure.
        assertTrue(url, url.startsWith(server.url("/story") + "?device_id="));
        assertTrue(url, url.endsWith("&is_native=true"));
        // The loaded URL must also be the one saved as the live story cache URL in the user
        // preferences.
        assertEquals(url, PreferencesFactory.getFestUserPreferences().getLivestoryCacheUrl());

        // a share link opens the share chooser instead of loading
        WebViewClient client = shadowOf(fragment.webView).getWebViewClient();
        // A URL carrying share_message and share_url is consumed, returning true, and starts a
        // share chooser instead of being loaded.
        assertTrue(client.shouldOverrideUrlLoading(fragment.webView, "https://s.example/?share_message=Hi&share_url=https://s.example/1"));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps the real send intent, whose text is the message and the share URL
        // joined by one space.
        assertEquals("Hi https://s.example/1", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // the banner asks for Bluetooth until it is on
        assertEquals(View.VISIBLE, fragment.bluetoothLayout.getVisibility());
        fragment.bluetoothLayout.performClick();
        // Advances the main looper 300 ms so the work posted by the click runs before the
        // visibility is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.GONE, fragment.bluetoothLayout.getVisibility());

        // a failed load shows the retry screen; retry loads the page again
        client.onReceivedError(fragment.webView, -2, "offline", url);
        assertEquals(View.VISIBLE, fragment.noConnectionLayout.getVisibility());
        // The retry button is found through the fragment's root view; clicking it hides the
        // no-connection layout again.
        fragment.getView().findViewById(R.id.retry_btn).performClick();
        assertEquals(View.GONE, fragment.noConnectionLayout.getVisibility());

        // The exit layout closes the whole activity, not just the fragment.
        fragment.exitButtonLayout.performClick();
        assertTrue(activity.isFinishing());
    }
}
