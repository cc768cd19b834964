/*
 * Base for the shareable items. It holds the fields common to every shared post: id, type, title,
 * url, times, privacy, the friend who shared it and the source application. It converts these to
 * and from JSON, database rows and a CREATE TABLE statement. Each conversion handles the common
 * fields here and calls a subclass hook for the item's own data: getDataSqlCreateString inside the
 * table text, getDataContentValues inside getContentValues, loadDataFromJSON at the end of
 * loadFromJSON, and loadDataModel inside loadModel. The typed read helpers look columns up by name
 * and rethrow cursor range errors as runtime exceptions.
 */
package com.bridania.master.facebook.sharing;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;

import com.bridania.master.modelcore.Model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public abstract class FacebookObject extends Model {

    /**
     * Intent extra keys shared by every subclass's createShareIntent and createFromShareIntent.
     */
    public static final String INTENT_FACEBOOK_OBJECT = "intent_facebook_object";
    public static final String INTENT_ID = "facebook_object_id";

    public static final String KEY_APPLICATION = "application";
    public static final String KEY_CREATED_TIME = "created_time";
    public static final String KEY_ID = "id";
    public static final String KEY_IMAGE = "image";
    public static final String KEY_IS_SCRAPED = "is_scraped";
    public static final String KEY_POST_ACTION_ID = "post_action_id";
    public static final String KEY_PRIVACY = "privacy";
    public static final String KEY_DATA = "data";
    public static final String KEY_TITLE = "title";
    public static final String KEY_TYPE = "type";
    public static final String KEY_URL = "url";
    public static final String KEY_UPDATED_TIME = "updated_time";

    public static final String TAG = "FacebookObject";


    public FacebookApplication application;
    public String created_time;
    /**
     * The friend is stored flattened into three columns and rebuilt by getFacebookFriend.
     */
    public String friend_id;
    public String friend_name;
    public String friend_cover;
    public String id;
    public boolean is_scraped;
    public String post_action_id;
    public String privacy;
    public String shareUrl;
    /**
     * This calls the subclass's getShareTitle during field initialization, before any subclass
     * constructor body runs. loadFromJSON and loadModel later overwrite it.
     */
    public String title = getShareTitle();
    public String type;
    public String updated_time;

    public enum Type {
        Schedule,
        Location,
        General,
        Unknown,
        ;
    }

    public static List<String> parseStringToList(String strings) {
        // Splits on commas, so "a,b" gives ["a","b"] and null or empty input gives an empty list.
        // Trailing empty pieces are dropped by split.
        List<String> stringArray = new ArrayList<>();
        if (strings == null || "".equalsIgnoreCase(strings)) {
            return stringArray;
        } else {
            String[] split_strings = strings.split(",");
            for (String s : split_strings) {
                stringArray.add(s);
            }
            return stringArray;
        }
    }

    /**
     * Fills the caller's values with the common columns, then the subclass columns, and the
     * application columns only when an application is attached. It returns the same object it was
     * given.
     */
    public ContentValues getContentValues(ContentValues values) {
        values.put(KEY_ID, id);
        values.put(KEY_TYPE, type);
        values.put(KEY_URL, shareUrl);
        values.put(KEY_TITLE, title);
        values.put(KEY_UPDATED_TIME, updated_time);
        values.put(KEY_CREATED_TIME, created_time);
        values.put(KEY_IS_SCRAPED, is_scraped);
        values.put(KEY_POST_ACTION_ID, post_action_id);
        values.put(KEY_PRIVACY, privacy);
        values.put(FacebookFriend.KEY_FRIEND_ID, friend_id);
        values.put(FacebookFriend.KEY_FRIEND_NAME, friend_name);
        values.put(FacebookFriend.KEY_FRIEND_COVER, friend_cover);
        getDataContentValues(values);
        if (application != null) {
            values.put(FacebookApplication.KEY_APP_ID, application.id);
            values.put(FacebookApplication.KEY_APP_NAME, application.name);
            values.put(FacebookApplication.KEY_APP_URL, application.url);
        }

        return values;
    }

    public abstract void getDataContentValues(ContentValues values);

    public abstract JSONObject getDataInnerJSONObject();

    public abstract String getDataSqlCreateString();

    public FacebookFriend getFacebookFriend() {
        // The friend gets only id, name and cover; its shared lists stay null.
        FacebookFriend friend = new FacebookFriend();
        friend.id = friend_id;
        friend.name = friend_name;
        friend.cover = friend_cover;
        return friend;
    }

    public HashMap<String, String> getFlurryMap() {
        // The analytics map holds just the item's type string under "type".
        HashMap<String, String> mpMap = new HashMap<String, String>();
        mpMap.put("type", getTypeString());
        return mpMap;
    }

    public long getId() {
        // Returns -1 whatever the string id field holds.
        return -1;
    }

    public abstract String getImageUrl();

    public abstract FacebookObject getModel();

    public abstract String getShareTitle();

    public String getSqlCreateString() {
        StringBuilder sb;

        // Columns run from the common ones to the subclass fragment and then the application
        // columns, which close the statement, so the fragment must end with a comma. For a
        // location, "location_type TEXT,latitude REAL,longitude REAL,altitude REAL," lands just
        // before app_id.
        sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
        sb.append(getTableName()).append("(");
        sb.append(KEY_ID).append(" STRING PRIMARY KEY,");
        sb.append(FacebookFriend.KEY_FRIEND_ID).append(" TEXT,");
        sb.append(FacebookFriend.KEY_FRIEND_NAME).append(" TEXT,");
        sb.append(FacebookFriend.KEY_FRIEND_COVER).append(" TEXT,");
        sb.append(KEY_TYPE).append(" TEXT,");
        sb.append(KEY_URL).append(" TEXT,");
        sb.append(KEY_TITLE).append(" TEXT,");
        sb.append(KEY_UPDATED_TIME).append(" TEXT,");
        sb.append(KEY_CREATED_TIME).append(" TEXT,");
        // is_scraped is stored as an integer, and readBoolean reads it back expecting 0 or 1.
        sb.append(KEY_IS_SCRAPED).append(" INTEGER,");
        sb.append(KEY_POST_ACTION_ID).append(" TEXT,");
        sb.append(KEY_PRIVACY).append(" TEXT,");
        sb.append(getDataSqlCreateString());
        sb.append(FacebookApplication.KEY_APP_ID).append(" TEXT,");
        sb.append(FacebookApplication.KEY_APP_NAME).append(" TEXT,");
        sb.append(FacebookApplication.KEY_APP_URL).append(" TEXT)");

        return sb.toString();
    }

    public abstract String getTableName();

    public abstract Type getType();

    public abstract String getTypeString();

    public boolean hasValidId() {
        // Callers use this to skip objects whose JSON parse cleared the id.
        return id != null && !"".equalsIgnoreCase(id);
    }

    public void loadFromJSON(JSONObject json) {
        if (json == null) {
            return;
        }

        try {
            id = json.getString(KEY_ID);
            // The url is optional; optString gives an empty string when it is absent.
            shareUrl = json.optString(KEY_URL);
            // id, type and title are required; a missing one, or a failing subclass parser,
            // clears the id so that callers skip the object.
            type = json.getString(KEY_TYPE);
            title = json.getString(KEY_TITLE);
            updated_time = json.optString(KEY_UPDATED_TIME);
            created_time = json.optString(KEY_CREATED_TIME);

            JSONObject shared_app = json.optJSONObject(KEY_APPLICATION);
            // The application is built only when present, and its own parse failures are dropped
            // inside its constructor rather than reaching this catch.
            if (shared_app != null) {
                application = new FacebookApplication(shared_app);
            }

            is_scraped = json.optBoolean(KEY_IS_SCRAPED);
            post_action_id = json.optString(KEY_POST_ACTION_ID);

            JSONObject data_object = json.optJSONObject(KEY_DATA);
            // Privacy lives inside the data object. That object, possibly null, is then handed to
            // the subclass parser, and each parser shown returns early on null.
            if(data_object != null) {
                privacy = data_object.optString(KEY_PRIVACY);
            }

            loadDataFromJSON(data_object);
        } catch (Exception e) {
            id = null;
        }
    }

    public abstract void loadDataFromJSON(JSONObject json);

    public FacebookObject loadModel(Cursor cursor) {
        // A fresh instance of the same subclass is filled from the cursor's current row, so this
        // object is left untouched. The cursor must already be on a row.
        FacebookObject model = this.getModel();
        model.id             = readString(cursor, KEY_ID);
        model.type           = readString(cursor, KEY_TYPE);
        model.shareUrl       = readString(cursor, KEY_URL);
        model.title          = readString(cursor, KEY_TITLE);
        model.updated_time   = readString(cursor, KEY_UPDATED_TIME);
        model.created_time   = readString(cursor, KEY_CREATED_TIME);
        model.is_scraped     = readBoolean(cursor, KEY_IS_SCRAPED);
        model.post_action_id = readString(cursor, KEY_POST_ACTION_ID);
        model.privacy        = readString(cursor, KEY_PRIVACY);

        loadDataModel(cursor, model);

        model.friend_id      = readString(cursor, FacebookFriend.KEY_FRIEND_ID);
        model.friend_name    = readString(cursor, FacebookFriend.KEY_FRIEND_NAME);
        model.friend_cover   = readString(cursor, FacebookFriend.KEY_FRIEND_COVER);
        // An application is attached on every database load even when its columns are empty,
        // unlike loadFromJSON, which leaves it null when the key is absent.
        model.application    = new FacebookApplication();
        model.application.id   = readString(cursor, FacebookApplication.KEY_APP_ID);
        model.application.name = readString(cursor, FacebookApplication.KEY_APP_NAME);
        model.application.url  = readString(cursor, FacebookApplication.KEY_APP_URL);

        return model;
    }

    public abstract void loadDataModel(Cursor cursor, FacebookObject object);

    @Override
    public String toString() {
        return "";
    }

    public final boolean readBoolean(Cursor cursor, String name) {
        int result;

        try {
            // Each typed reader looks the column up by name and wraps cursor range errors as
            // unchecked exceptions with the original as cause.
            result = cursor.getInt(cursor.getColumnIndex(name));
        } catch (CursorIndexOutOfBoundsException e) {
            throw new RuntimeException(e);
        }

        // Only 0 and 1 are accepted; any other stored value, such as 2, throws.
        if (result == 0) {
            return false;
        } else if (result == 1) {
            return true;
        } else {
            throw new RuntimeException("boolean can only be 0 or 1");
        }
    }

    public final double readDouble(Cursor cursor, String name) {
        double result;

        try {
            result = cursor.getDouble(cursor.getColumnIndex(name));
        } catch (CursorIndexOutOfBoundsException e) {
            throw new RuntimeException(e);
        }

        return result;
    }

    public final float readFloat(Cursor cursor, String name) {
        float result;

        try {
            result = cursor.getFloat(cursor.getColumnIndex(name));
        } catch (CursorIndexOutOfBoundsException e) {
            throw new RuntimeException(e);
        }

        return result;
    }

    public final int readInt(Cursor cursor, String name) {
        int result;

        try {
            result = cursor.getInt(cursor.getColumnIndex(name));
        } catch (CursorIndexOutOfBoundsException e) {
            throw new RuntimeException(e);
        }

        return result;
    }

    public final long readLong(Cursor cursor, String name) {
        long result;

        try {
            result = cursor.getLong(cursor.getColumnIndex(name));
        } catch (CursorIndexOutOfBoundsException e) {
            throw new RuntimeException(e);
        }

        return result;
    }

    /**
     * Every cursor load in this package reads its text columns through this helper, including the
     * subclass loadDataModel hooks.
     */
    public final String readString(Cursor cursor, String name) {
        String result;

        try {
            result = cursor.getString(cursor.getColumnIndex(name));
        } catch (CursorIndexOutOfBoundsException e) {
            throw new RuntimeException(e);
        }

        return result;
    }
}
