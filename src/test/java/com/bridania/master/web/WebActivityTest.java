/*
 * Checks that WebActivity, opened through createIntent with a URL and a title, shows that title
 * and loads the URL in its fragment's WebView. Back steps back through the WebView history while
 * it can and finishes the activity otherwise. BaseWebViewClient lets the WebView load web links
 * itself. Other links are handed to an ACTION_VIEW intent started from the activity.
 */
package com.bridania.master.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.bridania.master.TestData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Before
    public void setUp() {
        TestData.freshProcess();
    }

    @Test
    public void showsThePageAndGoesBackThroughItsHistory() {
        // The arguments are the page URL and then the screen title.
        Intent intent = WebActivity.createIntent(RuntimeEnvironment.getApplication(), "https://festival.example/terms", "Terms");
        ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class, intent).setup();
        WebActivity activity = controller.get();
        WebView webView = activity.webFragment.webView;

        assertEquals("Terms", activity.getTitle().toString());
        assertEquals("https://festival.example/terms", shadowOf(webView).getLastLoadedUrl());

        // The shadow WebView has no real history, so whether it can go back is set by hand.
        shadowOf(webView).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // With no history left, back finishes the activity.
        shadowOf(webView).setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void webLinksStayInTheViewOtherLinksGoToTheirApp() {
        // Null URL and title still let the activity build; here it only hosts the WebView and
        // receives started intents.
        WebActivity activity = Robolectric.buildActivity(WebActivity.class,
                WebActivity.createIntent(RuntimeEnvironment.getApplication(), null, null)).setup().get();
        BaseWebViewClient client = new BaseWebViewClient(activity, null);

        // false means the WebView loads the https link itself.
        assertFalse(client.shouldOverrideUrlLoading(activity.webFragment.webView, "https://fest.example/a"));
        // true means the client handled the mailto link by starting an activity, which is captured
        // next.
        assertTrue(client.shouldOverrideUrlLoading(activity.webFragment.webView, "mailto:info@fest.example"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("mailto:info@fest.example", started.getDataString());
    }
}
