/*
 * Robolectric checks of the lineup's "when" tab in festival and tour mode. Each test starts the
 * main screen over the feed loaded in setUp and finds the tab's fragment. It then waits for the
 * fragment's adapter, which is filled after the fragment exists. Finally it reads the rows and
 * clicks one to check the activity intent it starts.
 */
package com.bridania.master.lineup.whenwhere;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bridania.master.festtab.FestTabActivity;
import com.bridania.master.lineup.LineupTestSupport;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.event.TourEventDetailActivity;
import com.bridania.master.model.EventCellData;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WhenFragmentTest {

    @Before
    public void setUp() {
        // Gives every test the same starting data; the tour test changes the app mode only after
        // this runs.
        LineupTestSupport.freshProcessWithFeed();
    }

    /**
     * Flattens the adapter into titles so a whole list compares as one string. Header rows have
     * null items and become "|", so any non-null item must be an EventCellData or the cast throws.
     */
    static List<String> rows(ListAdapter adapter) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            rows.add(item == null ? "|" : ((EventCellData) item).getEventTitle());
        }
        return rows;
    }

    /** The "when" tab lists every event under day and time headers; a tap opens the artist. */
    @Test
    public void whenTabListsEventsByDayAndTime() {
        FestTabActivity activity = LineupTestSupport.startMainScreen();
        WhenFragment when = LineupTestSupport.findFragment(activity, WhenFragment.class);
        // The separator adapter is assigned after the fragment is found; reading the list before
        // it exists would give no rows.
        LineupTestSupport.waitFor(() -> when.mSeparatorAdapter != null);

        ListView list = when.getListView();
        // Day headers sit at 0, 3 and 7, each followed by a time header at 1, 4 and 8; the third
        // day has a second time header at 10 before "Alpha Again".
        assertEquals("[|, |, Bravo Past, |, |, Alpha Opens, Beatniks Laugh, |, |, Bravo Live, |, Alpha Again]",
                rows(list.getAdapter()).toString());
        // the date spinner's days start at the day headers
        assertEquals("[0, 3, 7]", when.mDayIndexArray.toString());
        assertEquals(3, when.mDays.size());

        // Row 5 is "Alpha Opens", the first event under the second day's headers, and its event id
        // is expected to be 100.
        list.getAdapter().getView(5, null, list).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArtistDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The default of -1 makes a missing extra fail the check instead of matching by chance.
        assertEquals(100, opened.getLongExtra(ArtistDetailActivity.EXTRA_EVENT_ID, -1));
    }

    /** Tour app: the "when" tab is the tour list; a tap opens the event detail. */
    @Test
    public void tourWhenTabOpensTheTappedEvent() {
        // The mode is set before the main screen starts, and with it the tab found is a
        // TourWhenFragment rather than a WhenFragment.
        PreferencesFactory.getGlobalPreferences().setAppMode(GlobalPreferences.AppMode.FEST_TOUR);
        FestTabActivity activity = LineupTestSupport.startMainScreen();
        TourWhenFragment when = LineupTestSupport.findFragment(activity, TourWhenFragment.class);
        // The tour list has no separator adapter to wait on, so readiness is the list adapter
        // being set.
        LineupTestSupport.waitFor(() -> when.getListAdapter() != null);

        ListView list = when.getListView();
        assertEquals(5, list.getAdapter().getCount());
        // Row 2 maps to event 101 of artist 2; both ids travel as long extras to the detail
        // screen.
        list.getAdapter().getView(2, null, list).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(TourEventDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(101, opened.getLongExtra(TourEventDetailActivity.EXTRA_EVENT_ID, -1));
        assertEquals(2, opened.getLongExtra(TourEventDetailActivity.EXTRA_ARTIST_ID, -1));
    }
}
