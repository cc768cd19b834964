/*
 * Opens the stage screen directly with a stage id extra, as the map does, and checks its name, its
 * list of dates, the view-all toggle and the tap through to an event. The list grows from four
 * rows to five when view all is pressed, so the past date is held back until then.
 */
package com.bridania.master.lineup.stage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.lineup.LineupTestSupport;
import com.bridania.master.lineup.event.TourEventDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StageActivityTest {

    @Before
    public void setUp() {
        LineupTestSupport.freshProcessWithFeed();
    }

    /** The stage screen (opened as the map does) lists its coming dates; "view all" adds the past. */
    @Test
    public void stageScreenListsDatesAndViewsAll() {
        // The screen reads stage 20 from the "StageId" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StageActivity.class).putExtra("StageId", 20L);
        StageActivity activity = Robolectric.buildActivity(StageActivity.class, intent).setup().get();

        assertEquals("Main Stage", ((TextView) activity.findViewById(R.id.stage_name)).getText().toString());
        RecyclerView dates = activity.findViewById(R.id.upcoming_events_recycler_view);
        // The recycler's adapter is attached after loading, so the test waits for it before
        // counting rows.
        LineupTestSupport.waitFor(() -> dates.getAdapter() != null);
        assertEquals(4, dates.getAdapter().getItemCount());

        TextView viewAll = activity.findViewById(R.id.performer_detail_view_all);
        assertEquals(View.VISIBLE, viewAll.getVisibility());
        assertEquals("View all", viewAll.getText().toString());
        viewAll.performClick();
        // Five rows after view all: the four coming dates plus one past date. The link then hides.
        assertEquals(5, dates.getAdapter().getItemCount());
        assertEquals(View.GONE, viewAll.getVisibility());

        // Runs pending main-looper work so that position 0 has a view holder before it is clicked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        dates.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent event = shadowOf(activity).getNextStartedActivity();
        assertEquals(TourEventDetailActivity.class.getName(), event.getComponent().getClassName());
        // Row 0 opens event 100 in the tour event screen.
        assertEquals(100, event.getLongExtra(TourEventDetailActivity.EXTRA_EVENT_ID, -1));
    }
}
