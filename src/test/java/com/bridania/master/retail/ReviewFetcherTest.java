/*
 * Runs ReviewFetcher.doInBackground directly, once per vendor, against queued gzipped responses
 * and checks the totals stored for vendors and menu items. The mock server hands out queued
 * responses in order, so each enqueue pairs with the next fetch. The callback does nothing,
 * because the assertions read the database instead.
 */
package com.bridania.master.retail;

import static com.bridania.master.retail.PlacesTestData.gzipped;
import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.POI;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class ReviewFetcherTest {

    MockWebServer server;
    ReviewFetcher fetcher = new ReviewFetcher(new ReviewFetcher.ReviewCallback() {
        @Override
        public void finished() {
        }
    });

    @Before
    public void setUp() throws Exception {
        PlacesTestData.importFeed();
        server = PlacesTestData.reviewServer();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Asks the model core for the POI afresh on each call, so the assertions see the totals stored
     * by the fetches.
     */
    static POI poi(long id) throws Exception {
        return (POI) ModelCore.getCore().requestModel(Model.ModelType.POI, id, false);
    }

    @Test
    public void reviewTotalsArePerVendor() throws Exception {
        server.enqueue(gzipped("{\"AverageRating\": 2, \"Reviews\": [{\"Rating\": 2, \"ReviewText\": \"Weak\"}]}"));
        server.enqueue(gzipped("{\"AverageRating\": 3.5, \"Reviews\": [{\"MapPinItemId\": 101, \"Rating\": 4},"
                + " {\"MapPinItemId\": 102, \"Rating\": 3}]}"));
        // The first queued answer goes to vendor 11 (one review, average 2) and the second to
        // vendor 12 (two item reviews, average 3.5).
        fetcher.doInBackground(11L);
        fetcher.doInBackground(12L);

        assertEquals(1, poi(11).getReviewCount());
        assertEquals(2.0, poi(11).getAverageRating(), 0);
        assertEquals(2, poi(12).getReviewCount());
        assertEquals(3.5, poi(12).getAverageRating(), 0);
        // Vendor 13 was never fetched, so it keeps a count of 0.
        assertEquals(0, poi(13).getReviewCount());
        // Both of vendor 12's reviews were stored as rows, not only counted.
        assertEquals(2, ModelQueries.getReviewsByVendor(DatabaseFactory.getAppDatabase(), 12).size());
    }

    @Test
    public void refetchingRecountsItemTotals() throws Exception {
        // The same one-review answer is fetched twice. Item 101 must end with 1 review, not 2, so
        // a refetch recomputes the totals instead of adding to them.
        for (int i = 0; i < 2; i++) {
            server.enqueue(gzipped("{\"AverageRating\": 4, \"Reviews\": [{\"MapPinItemId\": 101, \"Rating\": 4}]}"));
            fetcher.doInBackground(12L);
        }

        Cursor item = DatabaseFactory.getAppDatabase().rawQuery(
                "SELECT NumberOfReviews, MapPinItemAverageRating FROM MapPinItem WHERE MapPinItemId=101");
        item.moveToFirst();
        assertEquals(1, item.getLong(0));
        // The average is read as a whole number, which is enough for 4.
        assertEquals(4, item.getLong(1));
        item.close();
    }

    @Test
    public void failedDownloadKeepsTotals() throws Exception {
        server.enqueue(gzipped("{\"AverageRating\": 3.5, \"Reviews\": [{\"MapPinItemId\": 101, \"Rating\": 4},"
                + " {\"MapPinItemId\": 102, \"Rating\": 3}]}"));
        // The second fetch gets HTTP 500, and vendor 12 keeps the 2 reviews from the first rather
        // than being cleared.
        server.enqueue(new MockResponse().setResponseCode(500));
        fetcher.doInBackground(12L);
        fetcher.doInBackground(12L);

        assertEquals(2, poi(12).getReviewCount());
        assertEquals(2, ModelQueries.getReviewsByVendor(DatabaseFactory.getAppDatabase(), 12).size());
    }
}
