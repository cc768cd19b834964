/*
 * Robolectric tests open TourEventDetailActivity for event 100 of artist 1 from the feed that
 * LineupTestSupport loads. They check the screen's title, its review list and the review dialog,
 * that a re-created screen keeps its event, that EventReviewFetcher stores each event's reviews
 * apart, and that the schedule menu item reaches the My Schedule tab. Each test starts from a
 * fresh process with the feed. A MockWebServer set as the server host answers review downloads, so
 * a test that needs reviews queues its reply before the screen opens.
 */
package com.bridania.master.lineup.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.LineupTestSupport;
import com.bridania.master.lineup.schedule.MyScheduleFragment;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventCellData;
import com.bridania.master.model.ReviewModel;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.retail.ReviewDialogFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class TourEventDetailActivityTest {

    MockWebServer server;

    @Before
    public void setUp() throws Exception {
        LineupTestSupport.freshProcessWithFeed();
        server = new MockWebServer();
        server.start();
        // server.url("/") ends in a slash; stripping it leaves a bare host, so request paths such
        // as "/api/Event.svc/reviews" join to it without a doubled slash.
        PreferencesFactory.getGlobalPreferences().setServerHost(server.url("/").toString().replaceAll("/$", ""));
    }

    @After
    public void tearDown() throws Exception {
        // setUp starts a new server for every test, so each one is shut down after its test.
        server.shutdown();
    }

    /**
     * The event screen fetches the event's reviews, lists those with text, newest first, and
     * keeps the download's count and average in place of the feed's.
     */
    @Test
    public void eventScreenShowsFetchedReviewsNewestFirst() throws Exception {
        // Three reviews: the one at time 300 is newest but has an empty title and text, so only
        // two are listed, "Loved it" (200) before "Fine" (100). The event still keeps the
        // download's three entries and its AverageRating of 4.
        String reviews = "{\"AverageRating\":4,\"Reviews\":["
                + "{\"Rating\":5,\"ReviewTitle\":\"Great\",\"ReviewText\":\"Loved it\",\"ReviewDateTime\":200,\"EventId\":100},"
                + "{\"Rating\":3,\"ReviewTitle\":\"\",\"ReviewText\":\"\",\"ReviewDateTime\":300,\"EventId\":100},"
                + "{\"Rating\":4,\"ReviewTitle\":\"Ok\",\"ReviewText\":\"Fine\",\"ReviewDateTime\":100,\"EventId\":100}]}";
        // The reply body is this JSON gzip-compressed; try-with-resources closes the stream, which
        // writes the gzip trailer before the bytes are taken.
        ByteArrayOutputStream gzipped = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(gzipped)) {
            out.write(reviews.getBytes("UTF-8"));
        }
        server.enqueue(new MockResponse().setBody(new Buffer().write(gzipped.toByteArray())));

        Intent intent = TourEventDetailActivity.createEventIntent(RuntimeEnvironment.getApplication(), 1, 100);
        TourEventDetailActivity activity = Robolectric.buildActivity(TourEventDetailActivity.class, intent).setup().get();
        assertEquals("Alpha Opens", ((TextView) activity.findViewById(R.id.event_review_name)).getText().toString());

        ListView list = activity.findViewById(R.id.event_review_list_view);
        // The list gets its adapter only once the download is done, so the test waits for it
        // before reading the request or the rows.
        LineupTestSupport.waitFor(() -> list.getAdapter() != null);
        // Taking the recorded request checks that the fetch asked for event 100 with count 999.
        assertEquals("/api/Event.svc/reviews?vid=100&count=999", server.takeRequest().getPath());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Loved it", ((ReviewModel) list.getAdapter().getItem(0)).getReviewText());
        assertEquals("Fine", ((ReviewModel) list.getAdapter().getItem(1)).getReviewText());
        // Passing false asks for a model that is not the cached one, so the count and average come
        // from what the download stored.
        Event event = (Event) ModelCore.getCore().requestModel(Model.ModelType.EVENT, 100, false);
        assertEquals(3, event.getReviewCount());
        assertEquals(4.0, event.getAvgRating(), 0);

        // Tapping the write-review area calls onClickWriteReview, which shows the dialog; pending
        // transactions are run first so the dialog can be found by its tag.
        activity.findViewById(R.id.event_review_write_review_container).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(ReviewDialogFragment.TAG));
    }

    /** Turning the device re-creates the screen, and the reviews are still those of the event. */
    @Test
    public void recreatedScreenKeepsItsEvent() {
        Intent intent = TourEventDetailActivity.createEventIntent(RuntimeEnvironment.getApplication(), 1, 100);
        // recreate() destroys the activity and rebuilds it from the same intent. onCreate then
        // puts in a new review fragment, so the name shown must still be that of event 100.
        TourEventDetailActivity activity = Robolectric.buildActivity(TourEventDetailActivity.class, intent).setup().recreate().get();
        assertEquals("Alpha Opens", ((TextView) activity.findViewById(R.id.event_review_name)).getText().toString());
    }

    @Test
    public void fetchingAnEventsReviewsKeepsOtherEventsReviews() throws Exception {
        // Event 101 is saved with an empty list. If a save cleared all reviews instead of only its
        // own event's, event 100's row would be gone and the count would be 0.
        EventReviewFetcher fetcher = new EventReviewFetcher(null);
        fetcher.saveReviews(100, new JSONObject("{\"Reviews\":[{\"Rating\":5,\"ReviewText\":\"Loved it\"}]}"));
        fetcher.saveReviews(101, new JSONObject("{\"Reviews\":[]}"));

        Cursor reviews = DatabaseFactory.getAppDatabase().rawQuery("SELECT ReviewText FROM EventReviews WHERE EventId=100");
        assertEquals(1, reviews.getCount());
        reviews.close();
    }

    /** An event added to My Schedule from its screen is listed there. */
    @Test
    public void eventScheduledFromItsScreenShowsInMySchedule() {
        Intent intent = TourEventDetailActivity.createEventIntent(RuntimeEnvironment.getApplication(), 1, 100);
        TourEventDetailActivity activity = Robolectric.buildActivity(TourEventDetailActivity.class, intent).setup().get();
        // Clicking the item toggles the schedule and invalidates the menu; idling the main looper
        // lets the menu be rebuilt, so its new title can be read.
        shadowOf(activity).clickMenuItem(R.id.menu_schedule);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Remove from My Schedule", shadowOf(activity).getOptionsMenu().findItem(R.id.menu_schedule).getTitle().toString());

        // The main screen is started and its "myschedule" tab is opened; the list fills
        // asynchronously, so the test waits for exactly three rows.
        MyScheduleFragment schedule = LineupTestSupport.openTab(LineupTestSupport.startMainScreen(), "myschedule", MyScheduleFragment.class);
        // a day separator, a time separator, then the event
        LineupTestSupport.waitFor(() -> schedule.getListAdapter() != null && schedule.getListAdapter().getCount() == 3);
        assertEquals(100, ((EventCellData) schedule.getListAdapter().getItem(2)).getEventId());
    }
}
