/*
 * Drives the FAQ tab of the news-and-social screen against a mock server loaded through
 * SocialFeed. setUp imports the feed, opens the tab activity on the FAQ tab, and waits until the
 * categories fragment has built its adapter, so every test starts from a filled category list.
 * openCategory is the shared path into the details screen: Robolectric records an activity start
 * instead of performing it, so the helper takes the recorded intent, builds FaqDetailsActivity
 * from it and idles the main looper. A category with several questions opens a question list, and
 * a category with one question opens its answer directly.
 */
package com.bridania.master.social.faq;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.TestData;
import com.bridania.master.preferences.AppPreferences;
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
public class FaqTest {

    /**
     * Each test instance has its own server, which is started in setUp and shut down in tearDown.
     */
    MockWebServer server = new MockWebServer();
    NewsAndSocialTabActivity tabs;
    FaqCategoriesFragment categories;

    @Before
    public void setUp() throws Exception {
        // Runs before the server starts and the feed is imported, so the import lands in the state
        // that freshProcess leaves.
        TestData.freshProcess();
        server.start();
        // The server is already started at this point, so the feed import can reach it.
        SocialFeed.importFeed(server);
        tabs = Robolectric.buildActivity(NewsAndSocialTabActivity.class, NewsAndSocialTabActivity.createIntentForTab(
                RuntimeEnvironment.getApplication(), AppPreferences.SocialTab.FAQ)).setup().get();
        // The intent asked for the FAQ tab, so the pager's current page is expected to be the
        // categories fragment; any other page makes this cast throw ClassCastException.
        categories = (FaqCategoriesFragment) tabs.mAdapter.getItem(tabs.mViewPager.getCurrentItem());
        // The categories load asynchronously, and reading the list before categoryAdapter is set
        // would see no rows.
        SocialFeed.await(() -> categories.categoryAdapter != null);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Throws NullPointerException if the id is not in the activity's layout, and
     * ClassCastException if the view is not a TextView.
     */
    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Precondition: clicking the row must start an activity, otherwise getNextStartedActivity
     * returns null and there is no intent to build the details screen from.
     */
    FaqDetailsActivity openCategory(int position) {
        ListView list = categories.getListView();
        // No row view is passed, but the item id is read from the list, so the click listener gets
        // the same position and id a real tap would give it.
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        Intent intent = shadowOf(tabs).getNextStartedActivity();
        FaqDetailsActivity activity = Robolectric.buildActivity(FaqDetailsActivity.class, intent).setup().get();
        // Idling the main looper runs work the details screen posted during setup before the
        // caller inspects it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void categoriesOpenTheirQuestionsAndAnswers() throws Exception {
        // by sort order, categories without questions left out
        ListView list = categories.getListView();
        // The row order matters to openCategory: position 0 is Parking, which has one question,
        // and position 1 is Tickets, which has two.
        assertEquals(2, list.getCount());
        assertEquals("Parking", categories.categoryAdapter.dataSet.categories.get(0).getName());
        assertEquals("Tickets", categories.categoryAdapter.dataSet.categories.get(1).getName());

        // Tickets has two questions, so the details screen shows its question list rather than an
        // answer.
        FaqDetailsActivity questions = openCategory(1);
        assertEquals("Tickets", questions.getTitle().toString());
        final FaqQuestionsFragment fragment = (FaqQuestionsFragment) questions.currentFragment;
        // The questions fragment fills its adapter asynchronously, just as the categories fragment
        // does.
        SocialFeed.await(() -> fragment.adapter != null);
        assertEquals("Resale?", fragment.adapter.dataSet.questions.get(0).getTitle());
        assertEquals("Refunds?", fragment.adapter.dataSet.questions.get(1).getTitle());

        // Position 0 is "Resale?". The item id is given by hand here instead of being read from
        // the list view.
        fragment.listView.performItemClick(null, 0, 2L);
        // Lets the switch to the answer view run before its text views are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Resale?", text(questions, R.id.faq_details_question));
        assertEquals("Yes, in the app.", text(questions, R.id.faq_details_answer));
    }

    @Test
    public void aOneQuestionCategoryOpensItsAnswerDirectly() {
        // Parking has a single question, so the title becomes that question instead of the
        // category name.
        FaqDetailsActivity details = openCategory(0);
        assertEquals("Where to park?", details.getTitle().toString());
        assertEquals("Where to park?", text(details, R.id.faq_details_question));
        assertEquals("In Lot A", text(details, R.id.faq_details_answer));
    }
}
