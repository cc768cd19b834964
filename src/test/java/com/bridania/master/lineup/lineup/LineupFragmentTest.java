/*
 * Drives the main screen's lineup tab from end to end. It waits for the data, flattens the list
 * adapter into names with "|" for header rows, taps an artist and checks the started intent, then
 * searches. The adapter taken before the search is the same object read after it, so the search
 * must change that adapter's contents rather than swap in a new one.
 */
package com.bridania.master.lineup.lineup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bridania.master.festtab.FestTabActivity;
import com.bridania.master.lineup.LineupTestSupport;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.model.Artist;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LineupFragmentTest {

    @Before
    public void setUp() {
        LineupTestSupport.freshProcessWithFeed();
    }

    /** The "lineup" tab lists the lineup A-Z under letter headers; a tap opens the artist. */
    @Test
    public void lineupTabListsArtistsByLetterAndOpensOne() {
        FestTabActivity activity = LineupTestSupport.startMainScreen();
        LineupFragment lineup = LineupTestSupport.findFragment(activity, LineupFragment.class);
        // The list fills asynchronously; reading before dataReady would see an empty adapter.
        LineupTestSupport.waitFor(() -> lineup.dataReady);

        ListView list = lineup.getListView();
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Null items are the letter header rows.
            rows.add(item == null ? "|" : ((Artist) item).getName());
        }
        // "The Beatniks" sorts and files under B; Zed is not in the lineup
        assertEquals("[|, Alpha Band, |, The Beatniks, Bravo]", rows.toString());

        // Position 3 is The Beatniks in the rows [|, Alpha Band, |, The Beatniks], and its artist
        // id must come through as 2.
        list.performItemClick(null, 3, adapter.getItemId(3));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArtistDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(2, opened.getLongExtra(ArtistDetailActivity.EXTRA_ARTIST_ID, -1));

        // a search narrows the list to matching names
        lineup.searchView.setQuery("bra", false);
        // "bra" matches only Bravo, leaving its B header and Bravo: two rows, the first being the
        // null header.
        assertEquals(2, adapter.getCount());
        assertNull(adapter.getItem(0));
    }
}
