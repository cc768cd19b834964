/*
 * Tests for the multi-tab discover screen: the tabs and cards built from an imported feed, and the
 * now-and-next footer. The footer picks events by comparing their times with the current time on
 * the festival's timezone. importEventsAroundNow writes a small feed whose times are offsets from
 * that clock. Changing the stored timezone afterwards therefore shifts the same events into the
 * future or the past without a re-import. The footer's fields are read straight from the fragment
 * to check visibility, page counts and texts.
 */
package com.bridania.master.discover;

import static com.bridania.master.lineup.schedule.ScheduleTestData.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.TestData;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.discover.nowandnext.FestNowAndNextFooterDataLoader;
import com.bridania.master.discover.nowandnext.FestNowAndNextFooterFragment;
import com.bridania.master.discover.nowandnext.NowAndNextActivity;
import com.bridania.master.discover.view.DiscoverItemView;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.schedule.ScheduleTestData;
import com.bridania.master.model.Event;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.TimeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DiscoverMultiActivityV3Test {

    @Before
    public void setUp() {
        TestData.freshProcess();
    }

    /**
     * Events around now on the festival's clock: 1 on now, 2 next, 3 later, 4 over.
     */
    void importEventsAroundNow() {
        // now is read on the timezone already stored, so that timezone must be set before the
        // import for the offsets to land as described.
        long now = TimeUtils.getCurrentUserTimeAsFestivalTime();
        // Event 1 spans now-600 to now+1200 and so contains now. Event 2 starts at now+1800, event
        // 3 at now+7200, and event 4 ended at now-3600. All are on stage 10, Main Stage.
        String feed = "{\"Package\":[{\"Stages\":[{\"StageId\":10,\"StageName\":\"Main Stage\",\"IsRemoved\":false}]},{\"Events\":["
                + event(1, "On Now", now - 600, now + 1200) + "," + event(2, "Up Next", now + 1800, now + 3600) + ","
                + event(3, "Later", now + 7200, now + 9000) + "," + event(4, "Over", now - 7200, now - 3600) + "]}]}";
        ModelCore.getCore().updateCoreData(new ByteArrayInputStream(feed.getBytes()), DatabaseFactory.getAppDatabase(), false);
    }

    /**
     * Builds one feed event; every event shares artist 1 and stage 10, and the times go in as bare
     * numbers.
     */
    static String event(long id, String title, long start, long end) {
        return "{\"EventId\":" + id + ",\"ArtistId\":1,\"StageId\":10,\"Title\":\"" + title + "\",\"StartTime\":" + start
                + ",\"EndTime\":" + end + ",\"IsRemoved\":false}";
    }

    /**
     * Reduces events to their ids so a list can be compared as a string such as "[1, 2]".
     */
    static List<Long> ids(List<Event> events) {
        List<Long> ids = new ArrayList<>();
        for (Event event : events) {
            ids.add(event.getId());
        }
        return ids;
    }

    static FestNowAndNextFooterFragment footer(DiscoverMultiActivityV3 activity) {
        return (FestNowAndNextFooterFragment) activity.getSupportFragmentManager().findFragmentById(R.id.discover_now_and_next);
    }

    @Test
    public void tabsFollowTheirSortOrderAndCardsOpenTheirModel() throws Exception {
        ScheduleTestData.importFeed();
        AppPreferences prefs = PreferencesFactory.getActiveAppPreferences();
        prefs.putBoolean("DiscoverLineupEnabled", true);
        prefs.putBoolean("DiscoverMostLikedEnabled", true);

        DiscoverMultiActivityV3 activity = Robolectric.buildActivity(DiscoverMultiActivityV3.class).setup().get();

        // Lineup was enabled before Most Liked, yet Most Liked is tab 0, so tab order does not
        // follow the order the flags were set.
        assertEquals(2, activity.tabLayout.getTabCount());
        assertEquals("Most Liked", activity.tabLayout.getTabAt(0).getText().toString());
        assertEquals("Lineup", activity.tabLayout.getTabAt(1).getText().toString());
        BaseDiscoverFragment mostLiked = (BaseDiscoverFragment) activity.pagerAdapter.getItem(0);
        BaseDiscoverFragment lineup = (BaseDiscoverFragment) activity.pagerAdapter.getItem(1);
        // Cards load asynchronously, so the test waits until both lists hold three before reading
        // titles.
        await(() -> mostLiked.mCardList.getChildCount() == 3 && lineup.mCardList.getChildCount() == 3);
        // Most Liked titles carry a rank prefix from "1. " to "3. ", while Lineup titles are the
        // bare artist name.
        assertEquals("1. Beta Duo", ((DiscoverItemView) mostLiked.mCardList.getChildAt(0)).titleView.getText().toString());
        assertEquals("3. Alpha Band", ((DiscoverItemView) mostLiked.mCardList.getChildAt(2)).titleView.getText().toString());
        assertEquals("Alpha Band", ((DiscoverItemView) lineup.mCardList.getChildAt(0)).titleView.getText().toString());

        mostLiked.mCardList.getChildAt(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArtistDetailActivity.class.getName(), next.getComponent().getClassName());
        // Bundle has no value equality, so the extras are compared by their string form. The
        // expected intent is for artist 2, the artist behind the first Most Liked card.
        assertEquals(ArtistDetailActivity.createArtistIntent(activity, 2).getExtras().toString(), next.getExtras().toString());
    }

    @Test
    public void nowAndNextStripShowsTheWindowAndOpensTheFullList() throws Exception {
        // Tokyo is stored before the import because importEventsAroundNow reads the clock on it.
        PreferencesFactory.getActiveAppPreferences().putFestivalTimezone("Asia/Tokyo");
        importEventsAroundNow();
        DiscoverMultiActivityV3 activity = Robolectric.buildActivity(DiscoverMultiActivityV3.class).setup().get();
        FestNowAndNextFooterFragment footer = footer(activity);

        assertEquals(View.VISIBLE, footer.autoScrollViewPager.getVisibility());
        // Two pages: the event on now and the one up next. The later and finished events are left
        // out, and index 1 is the up-next event.
        assertEquals(2, footer.mAdapter.getCount());
        // instantiateItem builds page 1 directly, without scrolling the auto-scrolling pager to
        // it.
        View page = footer.mAdapter.instantiateItem(footer.autoScrollViewPager, 1);
        assertEquals("Up Next", ((TextView) page.findViewById(R.id.discover_event_title)).getText().toString());
        // The stage name is shown upper-cased.
        assertEquals("MAIN STAGE", ((TextView) page.findViewById(R.id.discover_event_stage)).getText().toString());

        page.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NowAndNextActivity.class.getName(), next.getComponent().getClassName());
        // The recorded intent starts a fresh activity, so the full list is built from exactly what
        // the click passed on.
        NowAndNextActivity list = Robolectric.buildActivity(NowAndNextActivity.class, next).setup().get();
        ListView listView = list.findViewById(R.id.now_and_next_list);
        assertEquals(2, listView.getAdapter().getCount());
        // Adapter item ids are event ids: row 1 is event 2.
        assertEquals(2L, listView.getAdapter().getItemId(1));
    }

    @Test
    public void windowIsOnTheFestivalClockAndMessagesFollowTheFestivalSpan() throws Exception {
        AppPreferences prefs = PreferencesFactory.getActiveAppPreferences();
        prefs.putFestivalTimezone("Asia/Tokyo");
        importEventsAroundNow();
        FestNowAndNextFooterDataLoader loader = new FestNowAndNextFooterDataLoader();
        // The constructor already fills mEventList, so no loadData call is needed for this first
        // check.
        assertEquals("[1, 2]", ids(loader.mEventList).toString());
        assertTrue(loader.isDataCurrent());
        assertFalse(NowAndNextUtils.isCurrentTimePreFestival());

        // the same events read on Chicago's clock are hours ahead: the festival has not started
        prefs.putFestivalTimezone("America/Chicago");
        // The loader built under Tokyo now reports stale data, while a new loader finds no event
        // in the window.
        assertFalse(loader.isDataCurrent());
        assertEquals("[]", ids(new FestNowAndNextFooterDataLoader().loadData()).toString());
        assertTrue(NowAndNextUtils.isCurrentTimePreFestival());
        FestNowAndNextFooterFragment footer = footer(Robolectric.buildActivity(DiscoverMultiActivityV3.class).setup().get());
        // Before the festival starts, both the pager and the finished message are hidden.
        assertEquals(View.GONE, footer.autoScrollViewPager.getVisibility());
        assertEquals(View.GONE, footer.finishedTextView.getVisibility());

        // on Kiritimati's clock (five hours past Tokyo) every event is over
        prefs.putFestivalTimezone("Pacific/Kiritimati");
        footer = footer(Robolectric.buildActivity(DiscoverMultiActivityV3.class).setup().get());
        assertFalse(NowAndNextUtils.isCurrentTimePreFestival());
        assertEquals(View.GONE, footer.autoScrollViewPager.getVisibility());
        // Once every event has ended, the pager stays hidden and the finished message shows the
        // fest-over string.
        assertEquals(footer.getString(R.string.now_playing_fest_over), footer.finishedTextView.getText().toString());
    }
}
