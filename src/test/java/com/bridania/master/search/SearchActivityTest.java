/*
 * Robolectric tests of the search screen. Each test starts from a fresh process with the schedule
 * feed imported, then builds a SearchActivity. It submits queries through the activity's search
 * view and waits until the view model's search-results value changes. Small helpers flatten result
 * keys and tab titles into list strings, so each assertion compares against one literal. The
 * "history" fragment's list is read after the search box is cleared.
 */
package com.bridania.master.search;

import static com.bridania.master.lineup.schedule.ScheduleTestData.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.bridania.master.TestData;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.schedule.ScheduleTestData;
import com.bridania.master.search.models.SearchResults;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    SearchActivity activity;

    @Before
    public void setUp() {
        TestData.freshProcess();
        ScheduleTestData.importFeed();
        activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
    }

    /** Submits the query and waits for its results. */
    SearchResults search(String query) throws InterruptedException {
        // The current value is captured so the wait below can tell when a new results object has
        // been posted. The comparison is by reference, so the method returns only after a
        // different object replaces this one.
        SearchResults before = activity.mViewModel.getUpdatedSearchResults().getValue();
        activity.searchView.setQuery(query, true);
        await(() -> activity.mViewModel.getUpdatedSearchResults().getValue() != before);
        return activity.mViewModel.getUpdatedSearchResults().getValue();
    }

    /**
     * Keys are joined in item order with List.toString, so two items give "[Alpha Band, Rock
     * Choir]" and an empty list gives "[]".
     */
    static String keys(List<SearchResultItem> items) {
        List<String> keys = new ArrayList<>();
        for (SearchResultItem item : items) {
            keys.add(item.getKey());
        }
        return keys.toString();
    }

    /**
     * Titles are collected in tab order. The tab layout only holds a tab for each result type that
     * has hits, which is why tab strings differ between queries.
     */
    String tabs() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < activity.tabLayout.getTabCount(); i++) {
            titles.add(activity.tabLayout.getTabAt(i).getText().toString());
        }
        return titles.toString();
    }

    ListView history() {
        // The cast assumes the fragment tagged "history" has a ListView as its root view. If that
        // fragment is not added, findFragmentByTag returns null and the call throws.
        return (ListView) activity.getSupportFragmentManager().findFragmentByTag("history").getView();
    }

    @Test
    public void searchShowsTabsByTypeOpensResultsAndRemembersTheQuery() throws Exception {
        search("rock");

        assertEquals("[Artists, Events, Places]", tabs());
        // Instantiating position 0 returns the artists page. Its recycler view and adapter appear
        // only after the fragment's view is built, hence the wait that follows.
        SearchFragment artists = (SearchFragment) activity.viewPager.getAdapter().instantiateItem(activity.viewPager, 0);
        await(() -> artists.recyclerView != null && artists.recyclerView.getAdapter() != null);
        SearchAdapter adapter = (SearchAdapter) artists.recyclerView.getAdapter();
        assertEquals("[Alpha Band, Rock Choir]", keys(adapter.mSearchResults));

        // A holder of view type 0 is bound to position 1, which the assertion above shows is "Rock
        // Choir". Clicking it must start ArtistDetailActivity with the same extras as an intent
        // built for artist id 3.
        SearchAdapter.SearchResultHolder holder = adapter.createViewHolder(artists.recyclerView, 0);
        adapter.bindViewHolder(holder, 1);
        holder.itemLayout.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArtistDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ArtistDetailActivity.createArtistIntent(activity, 3).getExtras().toString(), next.getExtras().toString());

        // clearing the box shows the history; picking the entry searches it again
        activity.searchView.setQuery("", false);
        assertEquals(View.VISIBLE, activity.historyLayout.getVisibility());
        // Only "rock" has been searched in this test, so the history holds exactly one entry.
        assertEquals(1, history().getCount());
        SearchResults before = activity.mViewModel.getUpdatedSearchResults().getValue();
        // The list click uses no view, position 0 and id 0. It resubmits the remembered query, and
        // the search view then shows the results pager again.
        history().performItemClick(null, 0, 0);
        await(() -> activity.mViewModel.getUpdatedSearchResults().getValue() != before);
        assertEquals("rock", activity.searchView.getQuery().toString());
        assertEquals(View.VISIBLE, activity.viewPager.getVisibility());
    }

    @Test
    public void resultsSplitByTypeSortByNameAndHistoryKeepsTheLatestThree() throws Exception {
        // "alpha" hits one artist and two events but no point of interest. The next assertion
        // shows that the empty type gets no tab.
        SearchResults results = search("alpha");
        assertEquals("[Alpha Band]", keys(results.getArtistResults()));
        assertEquals("[Alpha Encore, Alpha Set]", keys(results.getEventResults()));
        assertEquals("[]", keys(results.getPoiResults()));
        assertEquals("[Artists, Events]", tabs());

        // words of a description count, tags taken out; a POI hit is a POI
        assertEquals("[Rock Cafe]", keys(search("coffee").getPoiResults()));
        assertEquals(SearchDatabaseHelper.POI_TYPE, search("coffee").getPoiResults().get(0).getType());

        // nothing found, or a query the index can't read, shows "no results"
        search("zzz");
        // An empty result and an unreadable query both end in the same visible no-results layout.
        assertEquals(View.VISIBLE, activity.noResultsLayout.getVisibility());
        search("\"");
        assertEquals(View.VISIBLE, activity.noResultsLayout.getVisibility());

        // By now five queries have been submitted: alpha, coffee, coffee, zzz and the lone quote.
        // The history shows three of them, newest first, with the quote at position 0 and coffee
        // at position 2.
        activity.searchView.setQuery("", false);
        ListView history = history();
        assertEquals(3, history.getCount());
        assertEquals("\"", history.getItemAtPosition(0));
        assertEquals("coffee", history.getItemAtPosition(2));
    }
}
