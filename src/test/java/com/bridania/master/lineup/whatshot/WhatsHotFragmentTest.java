/*
 * Checks the whatshot tab's three views, chosen from a spinner in the options menu: artists ranked
 * by likes, the user's own likes, and events ranked by schedules. rows() renders each row through
 * the adapter and reads its name and count text, so the assertions match what the user sees, rank
 * prefix included. The tab loads asynchronously, so the tests poll dataReady, and after a spinner
 * switch they poll currentTab and the row count before reading rows.
 */
package com.bridania.master.lineup.whatshot;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.festtab.FestTabActivity;
import com.bridania.master.lineup.LineupTestSupport;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.model.EventAlert;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WhatsHotFragmentTest {

    @Before
    public void setUp() {
        LineupTestSupport.freshProcessWithFeed();
    }

    /**
     * Each row's view is built twice, once per field; both come from the same position, so the
     * name and count belong together.
     */
    static List<String> rows(WhatsHotFragment fragment) {
        ListAdapter adapter = fragment.getListAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView name = adapter.getView(i, null, fragment.getListView()).findViewById(R.id.lineup_list_item_name);
            TextView count = adapter.getView(i, null, fragment.getListView()).findViewById(R.id.lineup_list_item_likes);
            rows.add(name.getText() + " (" + count.getText() + ")");
        }
        return rows;
    }

    /** The "whatshot" tab ranks artists by likes and, from its spinner, events by schedules. */
    @Test
    public void whatsHotRanksByLikesAndBySchedules() {
        // An alert saved for event 100 before the screen opens; it is checked on the schedules
        // view below.
        EventAlert alert = new EventAlert();
        alert.setId(100);
        alert.save();
        FestTabActivity activity = LineupTestSupport.startMainScreen();
        WhatsHotFragment hot = LineupTestSupport.openTab(activity, "whatshot", WhatsHotFragment.class);
        LineupTestSupport.waitFor(() -> hot.dataReady);
        // Ranked by like count, highest first, with the singular "like" for a count of 1.
        assertEquals("[1. The Beatniks (9 likes), 2. Alpha Band (5 likes), 3. Bravo (1 like)]", rows(hot).toString());

        // Row 0, The Beatniks, opens artist 2.
        hot.getListView().performItemClick(null, 0, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArtistDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(2, opened.getLongExtra(ArtistDetailActivity.EXTRA_ARTIST_ID, -1));

        Spinner spinner = (Spinner) shadowOf(activity).getOptionsMenu().findItem(R.id.menu_spinner).getActionView();
        hot.dataReady = false;
        // Spinner index 2 is the most-scheduled view; the wait checks both the mode and the five
        // event rows it lists.
        spinner.setSelection(2);
        LineupTestSupport.waitFor(() -> hot.currentTab == WhatsHotFragment.LineupWhatsHotTab.MostScheduled
                && hot.getListAdapter().getCount() == 5);
        assertEquals("1. The Beatniks (7 scheduled)", rows(hot).get(0));
        assertEquals("2. Alpha Band (3 scheduled)", rows(hot).get(1));
        // The alert set for event 100 is marked on its row
        assertEquals(View.VISIBLE, hot.getListAdapter().getView(1, null, hot.getListView()).findViewById(R.id.lineup_list_item_alert_toggle).getVisibility());
    }

    /** An artist liked from its screen shows in "My likes" with the like counted. */
    @Test
    public void artistLikedFromItsScreenShowsInMyLikes() {
        Intent intent = ArtistDetailActivity.createArtistIntent(RuntimeEnvironment.getApplication(), 3);
        // Likes artist 3 through the artist screen's menu, before the main screen is started.
        shadowOf(Robolectric.buildActivity(ArtistDetailActivity.class, intent).setup().get()).clickMenuItem(R.id.menu_like);

        FestTabActivity activity = LineupTestSupport.startMainScreen();
        WhatsHotFragment hot = LineupTestSupport.openTab(activity, "whatshot", WhatsHotFragment.class);
        LineupTestSupport.waitFor(() -> hot.dataReady);
        ((Spinner) shadowOf(activity).getOptionsMenu().findItem(R.id.menu_spinner).getActionView()).setSelection(1);
        // Spinner index 1 is My likes, which holds just the one liked artist.
        LineupTestSupport.waitFor(() -> hot.currentTab == WhatsHotFragment.LineupWhatsHotTab.MyLikes && hot.getListAdapter().getCount() == 1);
        // Bravo had 1 like in the ranking above, and the user's like makes 2.
        assertEquals("[1. Bravo (2 likes)]", rows(hot).toString());
    }
}
