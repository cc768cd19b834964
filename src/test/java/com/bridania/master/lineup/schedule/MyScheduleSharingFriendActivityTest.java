/*
 * Robolectric tests cover schedule sharing with friends. Friends' shares written straight into the
 * FacebookSchedule table are listed by MyScheduleSharingFriendActivity with a count of the friends
 * going to each event. A FacebookFriend parsed from Graph-style JSON drops any share that lacks a
 * title. ScheduleShareManager keeps one schedule per user, and FacebookShareUtil fetches nothing
 * without a working sign-in but keeps the shares it already stored. Each test starts from a fresh
 * process with the schedule feed imported.
 */
package com.bridania.master.lineup.schedule;

import static com.bridania.master.lineup.schedule.ScheduleTestData.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.LaunchManager;
import com.bridania.master.R;
import com.bridania.master.TestData;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.facebook.sharing.FacebookApplication;
import com.bridania.master.facebook.sharing.FacebookFriend;
import com.bridania.master.facebook.sharing.FacebookSchedule;
import com.bridania.master.facebook.sharing.FacebookShareUtil;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.sharing.Schedule;
import com.bridania.master.sharing.ScheduleShareManager;
import com.facebook.AccessToken;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MyScheduleSharingFriendActivityTest {

    @Before
    public void setUp() {
        TestData.freshProcess();
        ScheduleTestData.importFeed();
    }

    /** A friend's shared schedule as the last fetch stored it. */
    static void storeFriendSchedule(String id, String friendId, String friendName, String... eventIds) {
        FacebookSchedule schedule = new FacebookSchedule();
        schedule.id = id;
        schedule.event_ids.addAll(Arrays.asList(eventIds));
        ContentValues values = schedule.getContentValues(new ContentValues());
        values.put(FacebookFriend.KEY_FRIEND_ID, friendId);
        values.put(FacebookFriend.KEY_FRIEND_NAME, friendName);
        DatabaseFactory.getAppDatabase().insert(FacebookSchedule.KEY_TABLE, values);
    }

    /**
     * Builds the user's own schedule as it is handed to ScheduleShareManager; its event ids are
     * Longs, unlike the string ids of a stored friend share.
     */
    static Schedule schedule(String facebookId, Long... eventIds) {
        Schedule schedule = new Schedule();
        schedule.facebook_id = facebookId;
        schedule.event_ids = Arrays.asList(eventIds);
        return schedule;
    }

    @Test
    public void friendsSharedEventsShowWithTheFriendsGoing() throws Exception {
        PreferencesFactory.getGlobalPreferences().setSharingScheduleEnabled(true);
        // Dana shares events 8 and 6 and Eli shares only 6, so event 6 counts two friends and
        // event 8 counts one.
        storeFriendSchedule("s1", "f1", "Dana", "8", "6");
        storeFriendSchedule("s2", "f2", "Eli", "6");

        Class<?> screen = null;
        // The screen is found through the drawer entries by title, so the test also checks that
        // the menu leads to this activity; if two entries had this title, the last one would win.
        for (BaseActivity.DrawerEntry entry : LaunchManager.getMenuEntries(RuntimeEnvironment.getApplication())) {
            if (entry.title.equals("Friends' schedules")) {
                screen = entry.activityClass;
            }
        }
        assertEquals(MyScheduleSharingFriendActivity.class, screen);
        MyScheduleSharingFriendActivity activity = Robolectric.buildActivity(MyScheduleSharingFriendActivity.class).setup().get();
        // The adapter is set only after the list has loaded, so the test waits for it before
        // counting rows.
        await(() -> activity.mAdapter != null);

        // by start time: Friday's Beta Set, Saturday's Rock Workshop
        assertEquals(2, activity.mListView.getCount());
        View row = activity.mAdapter.getView(0, null, activity.mListView);
        assertEquals("Beta Set", ((TextView) row.findViewById(R.id.my_schedule_item_name)).getText().toString());
        // Beta Set shows two friends, which makes it event 6; the second row, event 8, shows one.
        assertEquals("2", ((TextView) row.findViewById(R.id.my_schedule_friends_txt)).getText().toString());
        assertEquals("1", ((TextView) activity.mAdapter.getView(1, null, activity.mListView)
                .findViewById(R.id.my_schedule_friends_txt)).getText().toString());

        // Clicking the first row must open ArtistDetailActivity for artist 2 and event 6.
        // Comparing the toString of both extras bundles checks every extra, including the unset
        // filter ones, against what createEventIntent builds.
        activity.mListView.performItemClick(row, 0, activity.mAdapter.getItemId(0));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArtistDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ArtistDetailActivity.createEventIntent(activity, 2, 6).getExtras().toString(), next.getExtras().toString());
    }

    /** A friend's share that lacks a title is left out; the whole one is kept. */
    @Test
    public void aShareWithoutItsTitleIsLeftOut() throws Exception {
        // The share key is the app's namespace from FacebookApplication, so the JSON is read as
        // this app's shares: s1 has a title and s2 has none.
        FacebookFriend friend = new FacebookFriend(new JSONObject("{\"id\":\"f1\",\"name\":\"Dana\",\""
                + FacebookApplication.getApplicationNamespaceShare() + "\":{\"data\":["
                + "{\"data\":{\"schedule\":{\"id\":\"s1\",\"type\":\"schedule\",\"title\":\"Mine\",\"data\":{\"event_ids\":[\"5\"]}}}},"
                + "{\"data\":{\"schedule\":{\"id\":\"s2\",\"type\":\"schedule\",\"data\":{\"event_ids\":[\"6\"]}}}}]}}"));
        assertEquals(1, friend.sharedSchedules.size());
        assertEquals("s1", friend.sharedSchedules.get(0).id);
    }

    @Test
    public void ownScheduleIsSharedOnceAndFriendsAreFetchedOnlyWhenSignedIn() throws Exception {
        // The main looper is idled after each save, so any work a save posted is done before the
        // next call or read.
        ScheduleShareManager.createOrUpdateSchedule(schedule("me", 5L));
        shadowOf(Looper.getMainLooper()).idle();
        ScheduleShareManager.createOrUpdateSchedule(schedule("me", 5L, 7L));
        shadowOf(Looper.getMainLooper()).idle();

        // one schedule per user, updated in place, read back as a friend's would be
        assertEquals(1, ScheduleShareManager.retrieveFriendsSchedulesByIds(Collections.singletonList("me")).size());
        assertEquals(Arrays.asList(5L, 7L), ScheduleShareManager.retrieveSchedule("me").event_ids);

        // signed out (or with the Graph out of reach) nothing is fetched and the stored ones stay
        storeFriendSchedule("s1", "f1", "Dana", "5");
        // With no current access token, the refresh returns false.
        assertFalse(FacebookShareUtil.refreshFriendsSchedules());
        // A token alone does not make the refresh succeed in this test; it still returns false,
        // and the row stored above stays.
        AccessToken.setCurrentAccessToken(new AccessToken("token", "app", "me", null, null, null, null, null));
        assertFalse(FacebookShareUtil.refreshFriendsSchedules());
        // The current token is process-wide, so it is cleared again to keep the signed-in state
        // out of the reads below and out of other tests.
        AccessToken.setCurrentAccessToken(null);
        // Dana's stored share of event 5 still answers. Event 7 is in no stored friend share, so
        // no friend is returned for it.
        assertEquals("f1", FacebookShareUtil.getFriendsSharingEvent(5).get(0).id);
        assertTrue(FacebookShareUtil.getFriendsSharingEvent(7).isEmpty());
    }
}
