/*
 * Covers the official news list and the notifications list of the news-and-social screen, using a
 * SocialFeed mock server imported in setUp. The first test follows a row tap to the detail screen,
 * then checks the unread marker and the share button that hands an item to a chooser. The second
 * test turns on the notifications section, reads the push feed, and opens items by id through
 * NewsDetailActivity.createIntent. An unknown id makes the detail screen finish itself.
 */
package com.bridania.master.social.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.TestData;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.social.NewsAndSocialTabActivity;
import com.bridania.master.social.SocialFeed;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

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

    /**
     * Builds a new row with no recycled view, so the row reflects the adapter's current data, such
     * as read state. The FrameLayout only supplies a parent from the list's context.
     */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, new FrameLayout(list.getContext()));
    }

    @Test
    public void newsListOpensDetailAndMarksTheItemRead() throws Exception {
        NewsAndSocialTabActivity activity = Robolectric.buildActivity(NewsAndSocialTabActivity.class,
                NewsAndSocialTabActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        final OfficialNewsFragment news = (OfficialNewsFragment) activity.mAdapter.getItem(activity.mViewPager.getCurrentItem());
        // The news fragment fills its adapter asynchronously; the list is read only after that.
        SocialFeed.await(() -> news.adapter != null);

        // the official feed only, newest first, below the header; both unread
        ListView list = news.getListView();
        // Three rows: the header at position 0, then item 2 and item 1. The order is newest first,
        // so position 1 holds id 2.
        assertEquals(3, list.getCount());
        assertEquals(2L, list.getItemIdAtPosition(1));
        assertEquals(1L, list.getItemIdAtPosition(2));
        // Position 2 is item 1, the older item, which is still unread before any tap.
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.news_item_unread).getVisibility());

        // Taps the older item, passing a freshly built row as the clicked view along with its
        // position and id.
        list.performItemClick(row(list, 2), 2, 1L);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Fresh rows show that only the tapped item lost its unread mark; item 2 at position 1
        // stays unread.
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.news_item_unread).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.news_item_unread).getVisibility());

        // Builds the detail screen from the captured intent, which should show item 1.
        NewsDetailActivity shown = Robolectric.buildActivity(NewsDetailActivity.class, detail).setup().get();
        assertEquals("Gates open", ((TextView) shown.findViewById(R.id.news_detail_title)).getText().toString());
        // Trimmed, so surrounding whitespace in the rendered body does not affect the comparison.
        assertEquals("Doors at noon", ((TextView) shown.findViewById(R.id.news_detail_text)).getText().toString().trim());

        // the row's share button hands its item to the screen's share chooser
        row(list, 1).findViewById(R.id.news_item_share).performClick();
        // The activity starts a chooser, and the actual share intent travels inside it as
        // EXTRA_INTENT. "Out now" is the text of item 2, the item on row 1.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Out now", share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
    }

    @Test
    public void notificationsListThePushFeed() throws Exception {
        // Set before the activity is built, so the Notifications page exists when the pager
        // adapter is created.
        PreferencesFactory.getActiveAppPreferences().putBoolean("IncludeNotificationsSection", true);
        NewsAndSocialTabActivity activity = Robolectric.buildActivity(NewsAndSocialTabActivity.class,
                NewsAndSocialTabActivity.createIntentForTab(RuntimeEnvironment.getApplication(), AppPreferences.SocialTab.NOTIFICATIONS)).setup().get();
        assertEquals("Notifications", activity.mAdapter.getPageTitle(0).toString());
        final NotificationsFragment notifications = (NotificationsFragment) activity.mAdapter.getItem(0);
        SocialFeed.await(() -> notifications.adapter != null);

        ListView list = notifications.getListView();
        // A header plus one push item, whose id is 3.
        assertEquals(2, list.getCount());
        assertEquals(3L, list.getItemIdAtPosition(1));

        // a push notification opens the item by app id
        Intent intent = NewsDetailActivity.createIntent(RuntimeEnvironment.getApplication(), 3, 1);
        NewsDetailActivity shown = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
        assertEquals("Take shelter", ((TextView) shown.findViewById(R.id.news_detail_text)).getText().toString());

        // Id 99 is not in the feed, so the detail activity finishes during setup instead of
        // showing an empty page.
        NewsDetailActivity missing = Robolectric.buildActivity(NewsDetailActivity.class,
                NewsDetailActivity.createIntent(RuntimeEnvironment.getApplication(), 99, 1)).setup().get();
        assertTrue(missing.isFinishing());
    }
}
