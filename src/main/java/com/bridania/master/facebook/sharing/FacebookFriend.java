/*
 * Builds a friend account from a JSON friend entry, together with the schedules, locations and
 * general items that friend shared under the application's share action. The JSON constructor
 * reads name, id and an optional cover photo. It then walks the share action's data array,
 * building each nested item through the matching subclass's JSON constructor. It keeps only items
 * that have a valid id and are not already in their list. Equality compares ids ignoring case, and
 * the selected flag is plain state with a getter and setter.
 */
package com.bridania.master.facebook.sharing;

import com.bridania.master.facebook.FacebookAccount;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookFriend extends FacebookAccount {

    public static final String KEY_FRIEND_COVER = "friend_cover";
    public static final String KEY_FRIEND_ID = "friend_id";
    public static final String KEY_FRIEND_NAME = "friend_name";

    public static final String simpleClassName = FacebookFriend.class.getSimpleName();

    public ArrayList<FacebookSchedule> sharedSchedules;
    public ArrayList<FacebookLocation> sharedLocations;
    public ArrayList<FacebookGeneral> sharedGenerals;
    public String cover;
    public boolean selected = false;

    public FacebookFriend() {}

    @Override
    public boolean equals(Object o) {
        if (o instanceof FacebookFriend) {
            // Two friends are equal when their ids match ignoring case, so "AB12" equals "ab12".
            // Any other object is left to the superclass comparison.
            return id.equalsIgnoreCase(((FacebookFriend) o).id);
        } else {
            return super.equals(o);
        }
    }

    public boolean hasValidId() {
        // A valid id is non-null and non-empty.
        return id != null && !"".equalsIgnoreCase(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean state) {
        selected = state;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Only shared schedules are listed, one per line, after the name, id and cover.
        for(FacebookSchedule schedule : sharedSchedules) {
            sb.append(schedule+"\n");
        }

        return "name:"+name+"\nid:"+id+"\ncover:"+cover+"\nSchedules:\n"+sb.toString();
    }

    public FacebookFriend(JSONObject json) {
        if (json != null) {
            try {
                // The lists are created before any key is read, so a parse failure further down
                // still leaves empty, non-null lists.
                sharedSchedules = new ArrayList<FacebookSchedule>();
                sharedLocations = new ArrayList<FacebookLocation>();
                sharedGenerals = new ArrayList<FacebookGeneral>();

                // Name and id are required. A missing one throws into the catch below, which
                // leaves cover and the shared items unset.
                name = json.getString("name");
                id = json.getString("id");

                JSONObject cover_json = json.optJSONObject("cover");
                if (cover_json != null) {  // some friends don't have a cover photo, so it's a nullable value
                    cover = cover_json.getString("source");
                }

                // Shared items sit under a key named after the share action; for example, a
                // namespace of demo gives the key demo:share.
                JSONObject liked_json = json.optJSONObject(FacebookApplication.getApplicationNamespaceShare());

                if (liked_json != null) {
                    // Parse out the shared objects.
                    JSONArray data_json = liked_json.getJSONArray("data");
                    // Each entry wraps its payload in an inner data object that may hold a
                    // schedule, a location and a general item together. Each kind is checked on
                    // its own, so one entry can add to all three lists.
                    for (int i = 0; i < data_json.length(); i++) {
                        JSONObject data = data_json.getJSONObject(i);
                        data = data.getJSONObject("data");
                        JSONObject schedule_json = data.optJSONObject("schedule");
                        JSONObject location_json = data.optJSONObject("location");
                        JSONObject general_json = data.optJSONObject("general");
                        if (schedule_json != null) {
                            FacebookObject item = new FacebookSchedule(schedule_json);
                            // Items without an id are dropped. The contains check uses the item's
                            // equals, so an item it judges equal to one already kept is not added
                            // again.
                            if (item.hasValidId()) {
                                if (!sharedSchedules.contains(item)) {
                                    sharedSchedules.add((FacebookSchedule) item);
                                }
                            }
                        }

                        if (location_json != null) {
                            FacebookObject item = new FacebookLocation(location_json);
                            if (item.hasValidId()) {
                                if (!sharedLocations.contains(item)) {
                                    sharedLocations.add((FacebookLocation) item);
                                }
                            }
                        }

                        if (general_json != null) {
                            FacebookObject item = new FacebookGeneral(general_json);
                            if (item.hasValidId()) {
                                if (!sharedGenerals.contains(item)) {
                                    sharedGenerals.add((FacebookGeneral) item);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

}
