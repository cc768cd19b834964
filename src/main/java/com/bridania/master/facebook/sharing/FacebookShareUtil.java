/*
 * Keeps a local copy of friends' shared schedules. refreshFriendsSchedules fetches the friend list
 * from the Graph and asks ScheduleShareManager for those friends' schedules. It then empties the
 * FacebookShareSchedule table and writes one row per schedule, with the owning friend's id, name
 * and cover. Readers work only from that table: getFriendsSchedules loads every row, and
 * getFriendsSharingEvent filters them by event id. The two fetching methods wait on the network,
 * so they belong off the main thread.
 */
package com.bridania.master.facebook.sharing;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.sharing.Schedule;
import com.bridania.master.sharing.ScheduleShareManager;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's Facebook friends and the schedules they share. The friends' shared schedules are kept
 * in the app database (FacebookShareSchedule), so they can be shown without a connection and
 * looked up row by row.
 */
public class FacebookShareUtil {

    /**
     * The user's friends from the Graph ("me/friends", with what they shared under the app's
     * namespace). Blocks; null when the user is not signed in or the request fails.
     */
    public static List<FacebookFriend> retrieveFacebookFriends() {
        if (AccessToken.getCurrentAccessToken() == null) {
            return null;
        }
        GraphRequest request = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), "me/friends", null);
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,cover," + FacebookApplication.getApplicationNamespaceShare());
        request.setParameters(parameters);
        GraphResponse response = request.executeAndWait();
        // A failed request and an empty body both give null rather than an empty list, so callers
        // can tell "unknown" from "no friends".
        if (response.getError() != null || response.getJSONObject() == null) {
            return null;
        }
        JSONArray data = response.getJSONObject().optJSONArray("data");
        List<FacebookFriend> friends = new ArrayList<>();
        // A reply without a data array gives an empty list; entries without a valid id are
        // dropped.
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject friendJson = data.optJSONObject(i);
            FacebookFriend friend = new FacebookFriend(friendJson);
            if (friend.hasValidId()) {
                friends.add(friend);
            }
        }
        return friends;
    }

    /**
     * Replaces the stored schedules of the friends with the ones they share now (Parse). Blocks;
     * false, leaving the stored ones, when the friends can't be had.
     */
    public static boolean refreshFriendsSchedules() {
        List<FacebookFriend> friends = retrieveFacebookFriends();
        // Returning before the delete below keeps the old rows when the friends can't be fetched.
        if (friends == null) {
            return false;
        }
        List<Schedule> schedules = ScheduleShareManager.retrieveFriendsSchedulesByFriends(friends);
        Database db = DatabaseFactory.getAppDatabase();
        // A full replace: every row goes, so a friend who stopped sharing disappears. A null
        // schedule list is treated as none, which leaves the table empty.
        db.delete(FacebookSchedule.KEY_TABLE, null);
        for (Schedule schedule : schedules == null ? new ArrayList<Schedule>() : schedules) {
            FacebookSchedule row = new FacebookSchedule();
            // The row's id is the schedule's object id. The event ids become strings to fit the
            // comma-joined column.
            row.id = schedule.objectId;
            for (Long eventId : schedule.event_ids) {
                row.event_ids.add(String.valueOf(eventId));
            }
            ContentValues values = row.getContentValues(new ContentValues());
            // Friends are matched by Graph id, ignoring case. A schedule with no matching friend
            // is still stored, without the friend columns; if several matched, the last one's
            // values would stand.
            for (FacebookFriend friend : friends) {
                if (friend.id.equalsIgnoreCase(schedule.facebook_id)) {
                    values.put(FacebookFriend.KEY_FRIEND_ID, friend.id);
                    values.put(FacebookFriend.KEY_FRIEND_NAME, friend.name);
                    values.put(FacebookFriend.KEY_FRIEND_COVER, friend.cover);
                }
            }
            db.insert(FacebookSchedule.KEY_TABLE, values);
        }
        return true;
    }

    /**
     * Every stored shared schedule of a friend.
     */
    public static List<FacebookSchedule> getFriendsSchedules() {
        List<FacebookSchedule> schedules = new ArrayList<>();
        Cursor cursor = DatabaseFactory.getAppDatabase().rawQuery("SELECT * FROM " + FacebookSchedule.KEY_TABLE);
        try {
            while (cursor.moveToNext()) {
                // loadModel returns the base type, hence the cast. Each row gets a fresh instance
                // because loading appends event ids.
                schedules.add((FacebookSchedule) new FacebookSchedule().loadModel(cursor));
            }
        } finally {
            cursor.close();
        }
        return schedules;
    }

    /**
     * The friends whose stored shared schedule holds the event.
     */
    public static List<FacebookFriend> getFriendsSharingEvent(long eventId) {
        List<FacebookFriend> friends = new ArrayList<>();
        for (FacebookSchedule schedule : getFriendsSchedules()) {
            // Matches the stored string form of the id, e.g. 40 matches "40" but not "040". Every
            // call rereads the whole table, and a friend with two stored schedules that hold the
            // event is added twice.
            if (schedule.event_ids.contains(String.valueOf(eventId))) {
                friends.add(schedule.getFacebookFriend());
            }
        }
        return friends;
    }
}
