/*
 * Robolectric tests of the tabbed news and social screen. Each test starts a fresh process and a
 * mock server. Tests that need content import social/feed.json with the server's URL filled in
 * through SocialFeed. open() builds the activity either with the default intent or with one that
 * names a starting tab, and titles() reads the pager adapter's page titles in order. The tests
 * check tab order, the initial page, the social links and the RSS feed fragment.
 */
package com.bridania.master.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.bridania.master.LaunchManager;
import com.bridania.master.R;
import com.bridania.master.TestData;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.general.NothingHereYetFragment;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.social.base.SocialFeedFragment;
import com.bridania.master.web.WebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class NewsAndSocialTabActivityTest {

    /**
     * The server is created with the test instance and started in setUp. JUnit makes a new
     * instance for each test, so every test gets its own server.
     */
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

    NewsAndSocialTabActivity open(AppPreferences.SocialTab tab) {
        // A null tab takes the default intent, which leaves the choice of the starting page to the
        // activity.
        Intent intent = tab == null ? NewsAndSocialTabActivity.createIntent(RuntimeEnvironment.getApplication())
                : NewsAndSocialTabActivity.createIntentForTab(RuntimeEnvironment.getApplication(), tab);
        return Robolectric.buildActivity(NewsAndSocialTabActivity.class, intent).setup().get();
    }

    static List<String> titles(NewsAndSocialTabActivity activity) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < activity.mAdapter.getCount(); i++) {
            // String.valueOf turns a null page title into the text "null" rather than throwing.
            titles.add(String.valueOf(activity.mAdapter.getPageTitle(i)));
        }
        return titles;
    }

    @Test
    public void menuOpensTabsInTheOrderOfThePreferences() throws Exception {
        // The feed is imported before the menu check, so the news and social entry is in the
        // drawer.
        SocialFeed.importFeed(server);

        boolean inMenu = false;
        for (BaseActivity.DrawerEntry entry : LaunchManager.getMenuEntries(RuntimeEnvironment.getApplication())) {
            inMenu |= entry.activityClass == NewsAndSocialTabActivity.class;
        }
        assertTrue(inMenu);

        // sort orders 1, 2, 3 and 5 (no notifications tab): none is dropped, News is the default
        NewsAndSocialTabActivity activity = open(null);
        // Four titles from four sort orders confirm that the gap at order 4 drops no tab.
        assertEquals(List.of("FAQ", "Social", "News", "Feed"), titles(activity));
        // Index 2 is "News" in the order above, so News is the default page.
        assertEquals(2, activity.mViewPager.getCurrentItem());

        // Index 3 is the "Feed" page, which is the one the PHOTO tab opens.
        assertEquals(3, open(AppPreferences.SocialTab.PHOTO).mViewPager.getCurrentItem());
    }

    @Test
    public void faqTabWithoutFaqsSaysNothingHereYet() {
        // No feed is imported here, so there are no FAQs and the FAQ page is a
        // NothingHereYetFragment.
        NewsAndSocialTabActivity activity = open(AppPreferences.SocialTab.FAQ);
        assertTrue(activity.mAdapter.getItem(activity.mViewPager.getCurrentItem()) instanceof NothingHereYetFragment);
    }

    @Test
    public void socialLinksOpenTheirWebPages() throws Exception {
        SocialFeed.importFeed(server);
        NewsAndSocialTabActivity activity = open(AppPreferences.SocialTab.SOCIAL);

        // Instagram and Twitter rows, each followed by a separator; one hashtag row
        ViewGroup pages = activity.findViewById(R.id.social_pages_layout);
        ViewGroup hashtags = activity.findViewById(R.id.social_hashtags_layout);
        // Two link rows plus a separator after each make four children. The single hashtag row and
        // its separator make two.
        assertEquals(4, pages.getChildCount());
        assertEquals(2, hashtags.getChildCount());

        // Child 0 is the first link row. Clicking it starts WebActivity with its URL and title
        // passed as extras.
        pages.getChildAt(0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://www.instagram.com/testfest", started.getStringExtra("webview_url"));
        assertEquals("Instagram", started.getStringExtra("title_string"));
    }

    /** A festival with only Spotify set shows its Spotify row. */
    @Test
    public void spotifyAloneShowsTheSocialPages() {
        // Only the Spotify feed is imported here, without the shared social feed.
        ModelCore.getCore().updateCoreData(TestData.resource("social/spotify.json"), DatabaseFactory.getAppDatabase(), false);
        ViewGroup pages = open(AppPreferences.SocialTab.SOCIAL).findViewById(R.id.social_pages_layout);
        assertEquals(View.VISIBLE, pages.getVisibility());
        assertEquals("Test Fest", ((TextView) pages.getChildAt(0).findViewById(R.id.hashtag_text)).getText().toString());
    }

    @Test
    public void socialFeedListsPostsAndOpensThem() throws Exception {
        SocialFeed.importFeed(server);
        // The first item's link is formatted in from the mock server, so the web view's loaded URL
        // can be checked. The second link is fixed.
        String rss = "<rss><channel><title>Fest</title><item><title>Line-up out</title><link>%s</link></item>"
                + "<item><title>Gates at noon</title><link>https://x.example/2</link></item></channel></rss>";
        server.enqueue(new MockResponse().setBody(String.format(rss, server.url("/post/1"))));
        // The second queued response is an empty channel, and the pull-to-refresh below consumes
        // it.
        server.enqueue(new MockResponse().setBody("<rss><channel></channel></rss>"));

        NewsAndSocialTabActivity activity = open(AppPreferences.SocialTab.PHOTO);
        // The fragment at index 3 is the social feed. Its list adapter is set only after the
        // download, hence the wait.
        final SocialFeedFragment feed = (SocialFeedFragment) activity.mAdapter.getItem(3);
        SocialFeed.await(() -> feed.listView.getAdapter() != null);

        // The first request must be for the feed's RSS path. The spinner has two entries, and the
        // list shows the two items.
        assertEquals("/news.rss", server.takeRequest().getPath());
        assertEquals(2, ((Spinner) feed.getView().findViewById(R.id.social_spinner)).getCount());
        assertEquals(2, feed.listView.getCount());
        assertEquals("Line-up out", feed.listView.getItemAtPosition(0).toString());

        // Clicking item 0 shows the web layout loaded with that item's link. The cancel button
        // hides it again.
        feed.listView.performItemClick(null, 0, 0);
        assertEquals(View.VISIBLE, feed.webLayout.getVisibility());
        assertEquals(server.url("/post/1").toString(), shadowOf((WebView) feed.webView).getLastLoadedUrl());
        feed.getView().findViewById(R.id.social_feed_cancel).performClick();
        assertEquals(View.GONE, feed.webLayout.getVisibility());

        // a pull downloads the feed again
        feed.refreshLayout.setRefreshing(true);
        // The refresh listener is called directly, with the refreshing flag set first, the same
        // state a pull gesture would leave.
        new app.social.feed.SocialFeedRefreshListener(feed, feed.listView).onRefresh();
        SocialFeed.await(() -> !feed.refreshLayout.isRefreshing());
        // The refresh loaded the empty channel, which leaves zero items after two requests in
        // total.
        assertEquals(0, feed.listView.getCount());
        assertEquals(2, server.getRequestCount());
    }
}
