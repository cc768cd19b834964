/*
 * Hosts the event-type list on its own and checks that it shows only types with events, sorted by
 * name. It then follows a tap to the list of that type's events, whose activity embeds a
 * WhenFragment. Both lists fill in the background, so each one is awaited before it is counted.
 */
package com.bridania.master.lineup.event;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.bridania.master.lineup.LineupTestSupport;
import com.bridania.master.lineup.whenwhere.WhenFragment;
import com.bridania.master.model.EventType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventTypesFragmentTest {

    @Before
    public void setUp() {
        LineupTestSupport.freshProcessWithFeed();
    }

    /** The event types with events, by name; a tap lists the events of that type. */
    @Test
    public void eventTypesOpenTheEventsOfAType() {
        EventTypesFragment types = LineupTestSupport.host(EventTypesFragment.newInstance());
        ListView list = types.getListView();
        LineupTestSupport.waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Comedy", ((EventType) list.getAdapter().getItem(0)).getName());

        // performItemClick with a null view is enough to run the click listener with position 1
        // and that row's id.
        list.performItemClick(null, 1, list.getAdapter().getItemId(1));
        Intent intent = shadowOf(types.getActivity()).getNextStartedActivity();
        // The second row's type id, which the list activity uses to pick its events and title.
        assertEquals(10, intent.getLongExtra(EventTypeListActivity.EXTRA_EVENT_TYPE_ID, -1));

        EventTypeListActivity activity = Robolectric.buildActivity(EventTypeListActivity.class, intent).setup().get();
        assertEquals("Music", activity.getTitle().toString());
        WhenFragment when = LineupTestSupport.findFragment(activity, WhenFragment.class);
        LineupTestSupport.waitFor(() -> when.mSeparatorAdapter != null);
        assertEquals(4, when.mSeparatorAdapter.getBaseAdapter().getCount());
    }
}
