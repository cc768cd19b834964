/*
 * Holds a friend's last known position and moves it between objects and the FacebookFriendLocation
 * table. Unlike the other models beside it, the class has a public constructor and setters, so
 * code that fetches locations can fill an object and store it through getContentValues.
 * FacebookFriendLocationLoader parses the same fields from JSON and maps rows back to objects in
 * loadModel. Both directions use the same KEY_ constants, so a row written from getContentValues
 * is read back field for field.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

/**
 * The last shared location of a Facebook friend, kept so the map can still show friends when the
 * device is offline. The table is refilled every time the friends' locations are fetched.
 */
public class FacebookFriendLocation extends Model {

    public static final String KEY_TABLE_NAME = "FacebookFriendLocation";
    public static final String KEY_ID = "FacebookFriendLocationId";
    public static final String KEY_FACEBOOK_ID = "FacebookId";
    public static final String KEY_NAME = "Name";
    public static final String KEY_PROFILE_URL = "ProfileUrl";
    public static final String KEY_LATITUDE = "Latitude";
    public static final String KEY_LONGITUDE = "Longitude";
    public static final String KEY_UPDATED_AT = "UpdatedAt";

    /**
     * The loader's constructor is private; this is the instance the class creates.
     */
    public static final ModelLoader LOADER = new FacebookFriendLocationLoader();

    /**
     * The row's primary key. getContentValues always includes it, so it should be set through
     * setId before storing.
     */
    public long mId;
    /**
     * Stored in a TEXT column, not as a number.
     */
    public String mFacebookId;
    public String mName;
    public String mProfileUrl;
    public double mLatitude;
    public double mLongitude;
    /**
     * Epoch milliseconds of the friend's last location update.
     */
    public long mUpdatedAt;

    /**
     * Public and empty: every field starts at 0 or null until a setter runs.
     */
    public FacebookFriendLocation() {
    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.FACEBOOK_FRIEND_LOCATION;
    }

    public String getName() {
        return mName;
    }

    public String getProfileUrl() {
        return mProfileUrl;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public long getUpdatedAt() {
        return mUpdatedAt;
    }

    public void setId(long id) {
        mId = id;
    }

    public void setFacebookId(String facebookId) {
        mFacebookId = facebookId;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setProfileUrl(String profileUrl) {
        mProfileUrl = profileUrl;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    public void setUpdatedAt(long updatedAt) {
        mUpdatedAt = updatedAt;
    }

    /**
     * Keys match the column names in getSqlCreateString, so the result can go straight into an
     * insert on KEY_TABLE_NAME; coordinates go in as REAL values.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        // An object whose id was never set is written with id 0, and two objects with the same mId
        // map to the same primary key.
        values.put(KEY_ID, mId);
        values.put(KEY_FACEBOOK_ID, mFacebookId);
        values.put(KEY_NAME, mName);
        values.put(KEY_PROFILE_URL, mProfileUrl);
        values.put(KEY_LATITUDE, mLatitude);
        values.put(KEY_LONGITUDE, mLongitude);
        values.put(KEY_UPDATED_AT, mUpdatedAt);
        return values;
    }

    public static class FacebookFriendLocationLoader extends ModelLoader {

        private FacebookFriendLocationLoader() {
            // The JSON field names are the column names, so one constant serves as both the key
            // and the target.
            putParserHelper(KEY_ID, new JsonLongParser(KEY_ID));
            putParserHelper(KEY_FACEBOOK_ID, new JsonStringParser(KEY_FACEBOOK_ID));
            putParserHelper(KEY_NAME, new JsonStringParser(KEY_NAME));
            putParserHelper(KEY_PROFILE_URL, new JsonStringParser(KEY_PROFILE_URL));
            putParserHelper(KEY_LATITUDE, new JsonDoubleParser(KEY_LATITUDE));
            putParserHelper(KEY_LONGITUDE, new JsonDoubleParser(KEY_LONGITUDE));
            putParserHelper(KEY_UPDATED_AT, new JsonLongParser(KEY_UPDATED_AT));
        }

        @Override
        public String getSqlCreateString() {
            // FacebookFriendLocationId is INTEGER PRIMARY KEY, which makes it the table's rowid.
            return "CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME + "(" +
                    KEY_ID + " INTEGER PRIMARY KEY," +
                    KEY_FACEBOOK_ID + " TEXT," +
                    KEY_NAME + " TEXT," +
                    KEY_PROFILE_URL + " TEXT," +
                    KEY_LATITUDE + " REAL," +
                    KEY_LONGITUDE + " REAL," +
                    KEY_UPDATED_AT + " INTEGER" +
                    ")";
        }

        @Override
        public String getTableName() {
            return KEY_TABLE_NAME;
        }

        @Override
        public String getIdColumnName() {
            return KEY_ID;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList(KEY_TABLE_NAME);
        }

        @Override
        public Model loadModel(Cursor cursor) {
            FacebookFriendLocation location = new FacebookFriendLocation();
            location.mId = readLong(cursor, KEY_ID);
            location.mFacebookId = readString(cursor, KEY_FACEBOOK_ID);
            location.mName = readString(cursor, KEY_NAME);
            location.mProfileUrl = readString(cursor, KEY_PROFILE_URL);
            location.mLatitude = readDouble(cursor, KEY_LATITUDE);
            location.mLongitude = readDouble(cursor, KEY_LONGITUDE);
            location.mUpdatedAt = readLong(cursor, KEY_UPDATED_AT);
            return location;
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        @Override
        public ModelType getModelType() {
            return ModelType.FACEBOOK_FRIEND_LOCATION;
        }
    }
}
