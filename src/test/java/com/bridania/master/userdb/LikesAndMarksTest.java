/*
 * Checks the marks kept in the user database: artist likes, scheduled events, and the menu and
 * tried marks of map-pin items. It also checks how marks not yet sent (dirty marks) change counts
 * shown from the festival data, and that start-up uploads them. Every test starts from
 * LineupTestSupport.freshProcessWithFeed, whose lineup supplies the base counts. Clearing a dirty
 * mark stands for a successful upload: the mark stays but stops shifting counts.
 */
package com.bridania.master.userdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.TestData;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.LineupTestSupport;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.event.EventsAdapter;
import com.bridania.master.lineup.event.EventsDataSet;
import com.bridania.master.model.Artist;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.StartupTasks;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class LikesAndMarksTest {

    @Before
    public void setUp() {
        LineupTestSupport.freshProcessWithFeed();
    }

    /**
     * The artist is requested through ModelCore on every call, so each count is read after the
     * latest change.
     */
    static Artist artist(long id) throws Exception {
        return (Artist) ModelCore.getCore().requestModel(Model.ModelType.ARTIST, id);
    }

    /** A like not yet sent adds one to the server's count, an unlike not yet sent takes one. */
    @Test
    public void likesCountUnsentMarks() throws Exception {
        // Artist 3 gets an unsent like and artist 1 an unsent unlike.
        artist(3).toggleLike();
        artist(1).toggleLike(false);
        // The checks below run after ArtistLike has reloaded its state from the database.
        ArtistLike.CREATOR.importFromDb();

        assertTrue(new ArtistLike(3).isLiked());
        assertTrue(new ArtistLike(3).isDirty());
        // Artist 3 shows 2, one more than the server's count of 1 checked after clearDirty. Artist
        // 1 shows 4, one fewer than its server count. Artist 2 has no mark and keeps 9.
        assertEquals(2, artist(3).getLikes());
        assertEquals(4, artist(1).getLikes());
        assertEquals(9, artist(2).getLikes());
        // Only artist 3 is listed; artist 1's unlike mark is not a like.
        assertEquals("[3]", ArtistLike.getLikedArtists(DatabaseFactory.getUserDatabase()).toString());

        // once sent, the mark no longer shifts the count
        new ArtistLike(3).clearDirty();
        // Still liked but no longer dirty, so only the server's count remains.
        assertEquals(1, artist(3).getLikes());
    }

    /** A like from the artist's screen is uploaded at start-up with the time it was made. */
    @Test
    public void startUpUploadSendsTheTimeOfALike() throws Exception {
        // Only packet posts get 200; every other start-up request gets 404.
        MockWebServer server = TestData.festServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setResponseCode(request.getPath().startsWith("/api/Fest.svc/packet/post/") ? 200 : 404);
            }
        });
        // Whole seconds, the same unit as PhoneDateUnix, taken on both sides of the tap so the
        // sent time must fall between them.
        long before = System.currentTimeMillis() / 1000;
        Intent intent = ArtistDetailActivity.createArtistIntent(RuntimeEnvironment.getApplication(), 3);
        // Likes artist 3 through the like menu item of the artist's screen.
        shadowOf(Robolectric.buildActivity(ArtistDetailActivity.class, intent).setup().get()).clickMenuItem(R.id.menu_like);
        long after = System.currentTimeMillis() / 1000;

        // The start-up work begins when StartupTasks is constructed, which includes uploading
        // unsent marks.
        new StartupTasks();
        RecordedRequest request;
        // Skips the other start-up requests until the packet post arrives. After 15 s with no
        // request, takeRequest returns null and getPath throws.
        do {
            request = server.takeRequest(15, TimeUnit.SECONDS);
        } while (!request.getPath().startsWith("/api/Fest.svc/packet/post/"));
        // The like packet sits under AllPackets, then Likes, then LikePackets; the first entry is
        // the one made above.
        JSONObject like = new JSONObject(request.getBody().readUtf8()).getJSONObject("AllPackets")
                .getJSONObject("Likes").getJSONArray("LikePackets").getJSONObject(0);
        assertEquals(3, like.getLong("ArtistId"));
        long sent = like.getLong("PhoneDateUnix");
        assertTrue(sent + " not in [" + before + ", " + after + "]", sent >= before && sent <= after);
        server.shutdown();
    }

    /** The schedule count of an event row counts the user's unsent schedule change. */
    @Test
    public void scheduleCountsCountUnsentMarks() {
        // Turns on the schedule counts that the event row shows.
        PreferencesFactory.getActiveAppPreferences().setShowScheduleCounts(true);
        // Event 100 gets an unsent schedule mark.
        new ScheduledEvent(100).toggleSchedule();
        EventsDataSet data = new EventsDataSet();
        // The ids are passed as a string; here it is just "100".
        data.eventCellData = ModelQueries.createEventCellDataFromEventIds(DatabaseFactory.getAppDatabase(), "100");
        ListView parent = new ListView(RuntimeEnvironment.getApplication());
        TextView schedules = new EventsAdapter(data).getView(0, null, parent).findViewById(R.id.event_list_item_schedules);
        // The shown count includes the unsent mark made above.
        assertEquals("4 scheduled", schedules.getText().toString());
    }

    /** Menu and tried marks of a menu item are kept in the user database; tries until sent. */
    @Test
    public void menuAndTriedMarksAreStored() {
        // Menu marks are read back both through a new MapPinItemSaved and through the database
        // query for menu pins.
        new MapPinItemSaved(7).toggleUserMenu();
        assertTrue(new MapPinItemSaved(7).isUserMenu());
        assertEquals("[7]", MapPinItemSaved.getMenuMapPins(DatabaseFactory.getUserDatabase()).toString());

        // A tried mark also records a time and is left dirty until it is sent.
        new MapPinItemSaved(8).toggleTried();
        MapPinItemSaved tried = new MapPinItemSaved(8);
        assertTrue(tried.isTried());
        assertTrue(tried.getTriedTime() > 0);
        assertEquals("[8]", MapPinItemSaved.getDirtyMapPins(DatabaseFactory.getUserDatabase()).toString());
        // Clearing the dirty flag keeps the tried mark; only the pending upload ends.
        tried.clearDirty();
        assertFalse(new MapPinItemSaved(8).isDirty());
        assertTrue(new MapPinItemSaved(8).isTried());
    }
}
