/*
 * Checks the rules that decide where list headers go: ArtistNameSeparatorFactory by first letter,
 * EventDaySeparatorFactory by day and EventTimeSeparatorFactory by start time. Each needsSeparator
 * call takes the previous item and the current one, with null before the first. The models come
 * from the imported lineup feed, and a plain Activity that is created but never started is enough
 * as the factories' context.
 */
package com.bridania.master.lineup.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.LineupTestSupport;
import com.bridania.master.lineup.artist.ArtistNameSeparatorFactory;
import com.bridania.master.model.Artist;
import com.bridania.master.model.EventCellData;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SeparatorRulesTest {

    @Before
    public void setUp() {
        LineupTestSupport.freshProcessWithFeed();
    }

    /** Letters skip a leading "The "; days follow the festival days; times follow start times. */
    @Test
    public void headersFollowLettersDaysAndTimes() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        Artist beatniks = (Artist) ModelCore.getCore().requestModel(Model.ModelType.ARTIST, 2);
        Artist bravo = (Artist) ModelCore.getCore().requestModel(Model.ModelType.ARTIST, 3);
        ArtistNameSeparatorFactory letters = new ArtistNameSeparatorFactory(activity);
        // A null previous item marks the top of the list, which always gets a header.
        assertTrue(letters.needsSeparator(null, beatniks));
        // Artists 2 and 3 both file under B, so no header goes between them.
        assertFalse(letters.needsSeparator(beatniks, bravo));
        assertEquals("B", ArtistNameSeparatorFactory.getLetter(beatniks));

        // The ids are passed as one comma-separated string, and the asserts rely on the list
        // coming back in the order given.
        List<EventCellData> events = ModelQueries.createEventCellDataFromEventIds(DatabaseFactory.getAppDatabase(), "100,101,102,103");
        EventDaySeparatorFactory days = new EventDaySeparatorFactory(activity);
        EventTimeSeparatorFactory times = new EventTimeSeparatorFactory(activity);
        // same start: no header; next day: day and time headers; later that day: time header
        assertFalse(days.needsSeparator(events.get(0), events.get(1)) || times.needsSeparator(events.get(0), events.get(1)));
        assertTrue(days.needsSeparator(events.get(1), events.get(2)) && times.needsSeparator(events.get(1), events.get(2)));
        assertTrue(!days.needsSeparator(events.get(2), events.get(3)) && times.needsSeparator(events.get(2), events.get(3)));
        // The event after the day change falls on Saturday.
        assertEquals("Saturday", days.getDayName(events.get(2)));
    }
}
