/*
 * Opens the search screen from map 1 and checks which rows the search lists, first with no query
 * and then with a query that matches only text inside a description. It then checks that choosing
 * a result closes the search and focuses that pin on the map. The rows helper turns the adapter's
 * mixed rows into plain strings, so one toString comparison covers both the order and the content
 * of the list.
 */
package com.bridania.master.map.search;

import static com.bridania.master.map.MapTestData.clickRow;
import static com.bridania.master.map.MapTestData.openLoadedMap;
import static com.bridania.master.map.MapTestData.topFragment;
import static com.bridania.master.map.MapTestData.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.TestData;
import com.bridania.master.map.FestMapFragment;
import com.bridania.master.map.MapActivity;
import com.bridania.master.map.MapTestData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class MapSearchFragmentTest {

    MockWebServer server;

    @Before
    public void setUp() throws Exception {
        TestData.freshProcess();
        server = MapTestData.server();
        MapTestData.importFeed();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void searchFindsPinsByNameAndDescriptionAndFocusesTheChosenOne() {
        FestMapFragment map = openLoadedMap(1);
        MapActivity activity = (MapActivity) map.getActivity();

        map.getView().findViewById(R.id.search_button).performClick();
        // The search fragment is pushed asynchronously, so the test waits until it is the top
        // fragment.
        waitFor(() -> topFragment(activity) instanceof MapSearchFragment);
        MapSearchFragment search = (MapSearchFragment) topFragment(activity);
        RecyclerView results = search.getView().findViewById(R.id.map_search_recycler);
        waitFor(() -> results.getAdapter() != null);
        // The expected list interleaves group names with results in adapter order: "Food" is
        // followed by its three pins, and "Stages" by "Main Stage".
        assertEquals("[Food, Burger Barn, Lemonade, Taco Stand, Stages, Main Stage]", rows(results).toString());

        // the description counts, without its markup
        ((SearchView) search.getView().findViewById(R.id.search_view)).setQuery("pasto", false);
        assertEquals("[Food, Taco Stand]", rows(results).toString());

        clickRow(results, "Taco Stand", R.id.title);
        // Two separate 500 ms idles give the search time to close and the card time to show before
        // either is asserted.
        MapTestData.idleFor(500);
        MapTestData.idleFor(500);
        assertFalse(topFragment(activity) instanceof MapSearchFragment);
        Dialog card = ShadowDialog.getLatestDialog();
        assertTrue(card.isShowing());
        assertEquals("Taco Stand", ((TextView) card.findViewById(R.id.title)).getText().toString());
        // the clustered stall is drawn on its own while selected
        assertTrue(map.mFestClusterRenderer.getMarker(map.getMapViewModel().getMarkerMap().get("0_100")) != null);
    }

    /**
     * Reads the adapter's rows directly. String rows are kept as they are, and every other row is
     * taken as a SearchResultItem and replaced by its getKey(), so any other row type would fail
     * the cast.
     */
    static List<String> rows(RecyclerView recycler) {
        List<String> rows = new ArrayList<>();
        MapSearchAdapter adapter = (MapSearchAdapter) recycler.getAdapter();
        for (Object row : adapter.mRows) {
            rows.add(row instanceof String ? (String) row : ((com.bridania.master.search.SearchResultItem) row).getKey());
        }
        return rows;
    }
}
