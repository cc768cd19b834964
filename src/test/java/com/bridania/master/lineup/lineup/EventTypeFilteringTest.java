/*
 * Checks that an event-type filter, given as a list of type ids, keeps or drops events. It tests
 * the filtering manager on its own, then two screens built on it: the schedule list and the tour
 * lineup view model. Every count and title here comes from the feed that setUp loads fresh.
 */
package com.bridania.master.lineup.lineup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bridania.master.lineup.LineupTestSupport;
import com.bridania.master.lineup.whenwhere.WhenFragment;
import com.bridania.master.model.EventCellData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventTypeFilteringTest {

    @Before
    public void setUp() {
        // Resets the process and loads the shared feed before every test, so the screens built
        // later all read the same artists and events.
        LineupTestSupport.freshProcessWithFeed();
    }

    /** Listed types are the only ones shown, or, for an "exclude" filter, the ones left out. */
    @Test
    public void filtersIncludeOrExcludeTheListedTypes() {
        // With no type list and no mode, every type passes.
        assertTrue(new EventTypeFilteringManager(null, null).isEventTypeIncluded(10));
        EventTypeFilteringManager include = new EventTypeFilteringManager(new long[]{10}, null);
        assertTrue(include.isEventTypeIncluded(10));
        assertFalse(include.isEventTypeIncluded(11));
        EventTypeFilteringManager exclude = new EventTypeFilteringManager(new long[]{10}, "exclude");
        assertFalse(exclude.isEventTypeIncluded(10));
        assertTrue(exclude.isEventTypeIncluded(11));

        // a schedule opened without Music lists only the comedy
        WhenFragment when = WhenFragment.newInstance(new long[]{10});
        // The mode is put on the argument bundle after newInstance and before the fragment is
        // hosted, so the fragment sees "exclude" when it builds its list.
        when.getArguments().putString("event_filter_type", "exclude");
        LineupTestSupport.host(when);
        // The adapter is assigned after loading, so the test polls until it exists rather than
        // reading a list that is not there yet.
        LineupTestSupport.waitFor(() -> when.mSeparatorAdapter != null);
        assertEquals(1, when.mSeparatorAdapter.getBaseAdapter().getCount());
        // The one event sits at position 2 of the separator adapter, whose earlier rows are not
        // events; the base adapter's count of 1 leaves them out.
        assertEquals("Beatniks Laugh", ((EventCellData) when.mSeparatorAdapter.getItem(2)).getEventTitle());

        // a tour lineup opened for Comedy lists only its performer
        TourLineupViewModel viewModel = new TourLineupViewModel();
        // Type 11 with no mode means include, so only performers with that type remain.
        viewModel.createEventTypeFilteringManager(new long[]{11}, null);
        assertEquals(1, viewModel.getLineupData().artistList.size());
        assertEquals("The Beatniks", viewModel.getLineupData().artistList.get(0).getName());
    }
}
