/*
 * Checks that main-screen tabs configured with the screens instagram_news and instagram_social
 * become web fragments that load the feed server's /insta/news and /insta/social pages. The tab
 * list is a JSON file saved to the cache before the activity is built. The file name is made from
 * "1_", the best-matching language and "_main_tabs.json". The test also checks that going back on
 * the news page steps through its WebView history.
 */
package com.bridania.master.social.instagram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.bridania.master.TestData;
import com.bridania.master.festtab.FestTabActivity;
import com.bridania.master.social.SocialFeed;
import com.bridania.master.util.LanguageUtils;
import com.bridania.master.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class InstagramWebFragmentTest {

    MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        TestData.freshProcess();
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void mainScreenTabsShowTheInstagramPages() throws Exception {
        // The feed is imported inside the test rather than in setUp, because only this test needs
        // it. The expected page URLs are built from the same server.
        SocialFeed.importFeed(server);
        // The name includes LanguageUtils.getBestMatchLanguage(), so it matches whatever language
        // the run resolves to. The order of the Tabs array gives the pager positions: Instagram is
        // 0 and Fans is 1.
        Utils.saveToCacheFile(RuntimeEnvironment.getApplication(), "1_" + LanguageUtils.getBestMatchLanguage() + "_main_tabs.json",
                "{\"Tabs\":[{\"Title\":\"Instagram\",\"Screen\":\"instagram_news\"},{\"Title\":\"Fans\",\"Screen\":\"instagram_social\"}]}");

        FestTabActivity activity = Robolectric.buildActivity(FestTabActivity.class).setup().get();
        InstagramNewsWebFragment news = (InstagramNewsWebFragment) activity.mPagerAdapter.getItem(0);
        InstagramSocialWebFragment social = (InstagramSocialWebFragment) activity.mPagerAdapter.getItem(1);
        // server.url gives the absolute URL on this run's port, so the expected value is computed
        // instead of being written out.
        assertEquals(server.url("/insta/news").toString(), shadowOf(news.webView).getLastLoadedUrl());
        assertEquals(server.url("/insta/social").toString(), shadowOf(social.webView).getLastLoadedUrl());

        // Back walks the page's history
        shadowOf(news.webView).setCanGoBack(true);
        // With canGoBack forced to true, goBack reports that it handled back, and the shadow
        // counts exactly one goBack call.
        assertTrue(news.goBack());
        assertEquals(1, shadowOf(news.webView).getGoBackInvocations());
    }
}
