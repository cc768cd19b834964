/*
 * Runs the lineup tab in tour mode, where it is a performer grid backed by a recycler adapter. The
 * test taps a performer, opens the category filter dialog and picks a type, then searches. Each
 * step reads the same adapter, so the chosen category must hold while the search narrows the grid
 * within it.
 */
package com.bridania.master.lineup.lineup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.bridania.master.festtab.FestTabActivity;
import com.bridania.master.lineup.FilterDialogFragment;
import com.bridania.master.lineup.LineupTestSupport;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TourLineupFragmentTest {

    @Before
    public void setUp() {
        LineupTestSupport.freshProcessWithFeed();
        // Set before the main screen starts, so the lineup tab comes up as the tour grid this test
        // looks for.
        PreferencesFactory.getGlobalPreferences().setAppMode(GlobalPreferences.AppMode.FEST_TOUR);
    }

    /** The tour app's "lineup" tab is the performer grid, filtered by category and searched. */
    @Test
    public void performerGridFiltersByCategoryAndSearches() {
        FestTabActivity activity = LineupTestSupport.startMainScreen();
        TourLineupFragment lineup = LineupTestSupport.findFragment(activity, TourLineupFragment.class);
        // Polls until the fragment has assigned its adapter.
        LineupTestSupport.waitFor(() -> lineup.adapter != null);
        // Three performers, with Alpha Band first.
        assertEquals(3, lineup.adapter.getItemCount());
        assertEquals("Alpha Band", lineup.adapter.getArtist(0).getName());

        // Position 1 holds the second performer, whose artist id is 2.
        lineup.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArtistDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(2, opened.getLongExtra(ArtistDetailActivity.EXTRA_ARTIST_ID, -1));

        // the filter bar offers the types that have performers: All, Comedy, Music
        LineupTestSupport.waitFor(() -> lineup.categoryFilterView.isShown());
        // The click opens the filter dialog, which is then looked up by class once the wait below
        // finds it attached.
        lineup.categoryFilterView.performClick();
        LineupTestSupport.waitFor(() -> LineupTestSupport.findFragment(activity, FilterDialogFragment.class) != null);
        ListView choices = (ListView) LineupTestSupport.findFragment(activity, FilterDialogFragment.class).getView();
        // Three choices, All, Comedy and Music, in that order, so position 1 is Comedy.
        assertEquals(3, choices.getCount());
        // Picking position 1 selects category 11, which leaves only The Beatniks in the grid.
        choices.performItemClick(null, 1, 1);
        assertEquals(11, lineup.categoryFilterView.getSelectedCategoryId());
        assertEquals(1, lineup.adapter.getItemCount());
        assertEquals("The Beatniks", lineup.adapter.getArtist(0).getName());

        // a search works within the chosen category
        lineup.searchView.setQuery("alp", false);
        // Nothing matches, because Alpha Band is not in category 11; the query is applied on top
        // of the category.
        assertEquals(0, lineup.adapter.getItemCount());
    }
}
