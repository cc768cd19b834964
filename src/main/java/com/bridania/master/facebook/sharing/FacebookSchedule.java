/*
 * A friend's shared schedule as a FacebookObject, whose only extra data is the list of event ids.
 * The overridden hooks give that list three forms: a comma-joined TEXT column in the database, a
 * JSON array in the share data, and the in-memory list rebuilt from either.
 */
package com.bridania.master.facebook.sharing;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.preferences.PreferencesFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A shared schedule: the ids of the events a friend has scheduled, kept in the database as one
 * comma-separated string.
 */
public class FacebookSchedule extends FacebookObject {

    public static final String OBJECT_KEY = "schedule";
    public static final String KEY_TABLE = "FacebookShareSchedule";
    public static final String KEY_EVENT_IDS = "event_ids";

    /**
     * Ids are kept as strings so both stored forms round-trip without number parsing. Loading
     * appends rather than replaces, so load into a fresh instance.
     */
    public List<String> event_ids = new ArrayList<String>();

    public FacebookSchedule() {}

    public FacebookSchedule(JSONObject json) {
        loadFromJSON(json);
    }

    /**
     * Schedules are equal when their ids match ignoring case, whatever their event ids; anything
     * else falls back to the base comparison.
     */
    public boolean equals(Object o) {
        if (o instanceof FacebookSchedule) {
            return id.equalsIgnoreCase(((FacebookSchedule) o).id);
        } else {
            return super.equals(o);
        }
    }

    @Override
    public void getDataContentValues(ContentValues values) {
        // E.g. ids 12 and 40 are stored as "12,40"; an empty list stores an empty string, which
        // loadDataModel reads back as no ids.
        values.put(KEY_EVENT_IDS, android.text.TextUtils.join(",", event_ids));
    }

    public JSONObject getDataInnerJSONObject() {
        JSONObject inner = new JSONObject();
        try {
            // Here the ids go out as a JSON array, not the joined string. If put fails, the empty
            // catch returns the object without the key.
            inner.put(KEY_EVENT_IDS, new JSONArray(event_ids));
        } catch (JSONException e) {}
        return inner;
    }

    @Override
    public String getDataSqlCreateString() {
        // Ends with a comma because the base table definition appends further columns after it.
        return KEY_EVENT_IDS + " TEXT,";
    }

    public String getImageUrl() {
        return PreferencesFactory.getActiveSocialPreferences()
                                 .getFacebookShareScheduleImageUrl();
    }

    public FacebookObject getModel() {
        return new FacebookSchedule();
    }

    public ModelType getModelType() {
        return ModelType.FACEBOOK_SCHEDULE;
    }

    @Override
    public String getShareTitle() {
        return PreferencesFactory.getActiveSocialPreferences().getFacebookShareTitleSchedule();
    }

    @Override
    public String getTableName() {
        return KEY_TABLE;
    }

    public Type getType() {
        return Type.Schedule;
    }

    public String getTypeString() {
        return "FacebookSchedule";
    }

    public void loadDataFromJSON(JSONObject json) {
        if (json == null) {
            return;
        }
        // A missing or non-array key leaves the list as it is; optString turns each entry, number
        // or string, into text.
        JSONArray ids = json.optJSONArray(KEY_EVENT_IDS);
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++) {
                event_ids.add(ids.optString(i));
            }
        }
    }

    public void loadDataModel(Cursor cursor, FacebookObject object) {
        String ids = readString(cursor, KEY_EVENT_IDS);
        // The empty check matters because splitting "" gives one empty id. The ids go to the
        // object passed in, not to this one; e.g. "12,40" adds "12" and "40".
        if (ids != null && !ids.isEmpty()) {
            for (String id : ids.split(",")) {
                ((FacebookSchedule) object).event_ids.add(id);
            }
        }
    }
}
