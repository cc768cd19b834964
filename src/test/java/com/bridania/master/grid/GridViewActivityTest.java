/*
 * Checks the day grid of scheduled events, which is opened from the main screen's menu after setUp
 * imports the schedule test feed. blocks() converts the grid's child views back into column and
 * row positions by dividing their layout margins by the column width and row height in pixels, so
 * the whole layout can be compared as one string. Long presses change the schedule and the block
 * colour together. Selecting a day tab rebuilds the grid, and a tap opens the event's detail
 * screen.
 */
package com.bridania.master.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.TestData;
import com.bridania.master.festtab.FestTabActivity;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.schedule.ScheduleTestData;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.userdb.ScheduledEvent;
import com.bridania.master.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GridViewActivityTest {

    @Before
    public void setUp() {
        TestData.freshProcess();
        ScheduleTestData.importFeed();
        // A cached tab list whose only tab is My Schedule is the main screen's tab source.
        Utils.saveToCacheFile(RuntimeEnvironment.getApplication(), "1_en_main_tabs.json",
                "{\"Tabs\":[{\"Title\":\"My Schedule\",\"Screen\":\"myschedule\"}]}");
    }

    /** The grid's blocks: "title@column,row" with rows of the given height. */
    static String blocks(GridViewActivity grid, int rowHeight, int columnWidth) {
        StringBuilder blocks = new StringBuilder();
        for (int i = 0; i < grid.mGrid.getChildCount(); i++) {
            TextView block = (TextView) grid.mGrid.getChildAt(i);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) block.getLayoutParams();
            // Integer division turns pixel margins into indexes: "Alpha Set@0,121+6" means column
            // 0, row 121, six rows tall. A position that is not on an exact row boundary is
            // rounded down.
            blocks.append(block.getText()).append('@').append(params.leftMargin / columnWidth).append(',')
                    .append(params.topMargin / rowHeight).append('+').append(params.height / rowHeight).append(' ');
        }
        return blocks.toString().trim();
    }

    @Test
    public void myScheduleMenuOpensTheDayGridWhereEventsAreScheduled() throws Exception {
        // Grid view is enabled before the activity is built. Event 6 is scheduled beforehand so
        // that one block starts in the scheduled colour.
        PreferencesFactory.getActiveAppPreferences().setGridViewEnabled(true);
        new ScheduledEvent(6).toggleSchedule();
        FestTabActivity main = Robolectric.buildActivity(FestTabActivity.class).setup().get();

        shadowOf(main).clickMenuItem(R.id.menu_gridview);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(GridViewActivity.class.getName(), intent.getComponent().getClassName());
        GridViewActivity grid = Robolectric.buildActivity(GridViewActivity.class, intent).setup().get();

        // These use the same helper and constants as the activity, so the divisions in blocks()
        // come out exact.
        int row = Utils.getPixelsForDp(grid.getResources(), GridViewActivity.ROW_HEIGHT_DP);
        int column = Utils.getPixelsForDp(grid.getResources(), GridViewActivity.COLUMN_WIDTH_DP);
        assertEquals("Friday", grid.mDayTabs.getTabAt(0).getText().toString());
        // ten-minute rows below the stage names: 20:00 is row 1 + 120, an hour is six rows
        assertEquals("Main Stage@0,0+1 Alpha Set@0,121+6 Side Stage@1,0+1 Beta Set@1,109+6", blocks(grid, row, column));
        // Children follow the order of the blocks string, with each stage header before its
        // events, so index 1 is Alpha Set and index 3 is Beta Set.
        TextView betaSet = (TextView) grid.mGrid.getChildAt(3);
        TextView alphaSet = (TextView) grid.mGrid.getChildAt(1);
        assertEquals(grid.getResources().getColor(R.color.grid_event_scheduled), ((ColorDrawable) betaSet.getBackground()).getColor());
        assertEquals(grid.getResources().getColor(R.color.grid_event), ((ColorDrawable) alphaSet.getBackground()).getColor());

        // a long press schedules and unschedules, to be sent with the next sync
        alphaSet.performLongClick();
        betaSet.performLongClick();
        // After the press on the unscheduled block, event 5 is scheduled and dirty; after the
        // press on the scheduled block, event 6 is neither scheduled nor dirty.
        assertTrue(new ScheduledEvent(5).isScheduled() && new ScheduledEvent(5).isDirty());
        assertFalse(new ScheduledEvent(6).isScheduled() || new ScheduledEvent(6).isDirty());
        assertEquals(grid.getResources().getColor(R.color.grid_event_scheduled), ((ColorDrawable) alphaSet.getBackground()).getColor());
        assertEquals(grid.getResources().getColor(R.color.grid_event), ((ColorDrawable) betaSet.getBackground()).getColor());

        grid.mDayTabs.getTabAt(1).select();
        // The stage headers keep their places; only the event blocks change with the day.
        assertEquals("Main Stage@0,0+1 Alpha Encore@0,121+6 Side Stage@1,0+1 Rock Workshop@1,85+6", blocks(grid, row, column));

        grid.mGrid.getChildAt(3).performClick();
        Intent next = shadowOf(grid).getNextStartedActivity();
        assertEquals(ArtistDetailActivity.class.getName(), next.getComponent().getClassName());
        // Bundle.toString lists keys and values, so the tapped block must build exactly the extras
        // that createEventIntent gives for these arguments.
        assertEquals(ArtistDetailActivity.createEventIntent(grid, 3, 8).getExtras().toString(), next.getExtras().toString());
    }
}
