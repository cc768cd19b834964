/*
 * Holds one parking lot and moves it between the parking service JSON (the String constructor), a
 * row of the Parking table (ParkingLoader.loadModel) and ContentValues for writing
 * (getContentValues). JSON keys, column names and ContentValues keys are the same KEY_ constants.
 * The ids of the maps a lot appears on are kept as JSON array text in a single TEXT column. LOADER
 * is the one shared loader.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * A parking lot with its live status ("Open", "Closed" or "Full"). Rows come from the package feed
 * and from the parking service, whose JSON uses the same keys as the columns.
 */
public class Parking extends Model {

    public static final String KEY_TABLE_NAME = "Parking";
    public static final String KEY_PARKING_ID = "ParkingId";
    public static final String KEY_PARKING_NAME = "ParkingName";
    public static final String KEY_LAT = "Lat";
    public static final String KEY_LONG = "Long";
    public static final String KEY_PARKING_STATUS = "ParkingStatus";
    public static final String KEY_PARKING_TYPE_ID = "ParkingTypeId";
    public static final String KEY_MAP_IDS = "MapIds";
    public static final String KEY_PREFERRED_MAP_ID = "PreferredMapId";

    public static final ModelLoader LOADER = new ParkingLoader();

    public long mId;
    public String mName;
    public double mLat;
    public double mLong;
    public String mStatus;
    public long mParkingTypeId;
    /**
     * JSON array text of the ids of the maps the lot is shown on, expanded with json_each.
     */
    public String mMapIds;
    public long mPreferredMapId;

    /**
     * Private, so code outside this class builds a lot only from JSON; loadModel uses it and then
     * sets every field.
     */
    private Parking() {
    }

    /**
     * Reads one lot of the parking service response. A malformed object is printed and leaves the
     * fields read so far.
     */
    public Parking(String json) {
        try {
            JSONObject object = new JSONObject(json);
            // getLong throws when ParkingId is absent or not a number. The catch then leaves every
            // field at its default, so the lot keeps id 0.
            mId = object.getLong(KEY_PARKING_ID);
            // The null fallback keeps an absent name, and below an absent status, as null instead
            // of the empty string.
            mName = object.optString(KEY_PARKING_NAME, null);
            // A missing coordinate becomes 0, so a lot without Lat and Long sits at latitude 0,
            // longitude 0.
            mLat = object.optDouble(KEY_LAT, 0);
            mLong = object.optDouble(KEY_LONG, 0);
            mStatus = object.optString(KEY_PARKING_STATUS, null);
            // optLong yields 0 when the key is absent, here and for PreferredMapId.
            mParkingTypeId = object.optLong(KEY_PARKING_TYPE_ID);
            // isNull is true both for an absent key and for JSON null, and either way mMapIds
            // stays null. A value that is not an array makes getJSONArray throw, so PreferredMapId
            // is then not read. For example "MapIds":[3,7] is kept as the text [3,7].
            if (!object.isNull(KEY_MAP_IDS)) {
                mMapIds = object.getJSONArray(KEY_MAP_IDS).toString();
            }
            mPreferredMapId = object.optLong(KEY_PREFERRED_MAP_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.PARKING;
    }

    public String getName() {
        return mName;
    }

    /**
     * "Open", "Closed" or "Full".
     */
    public String getStatus() {
        return mStatus;
    }

    public long getParkingTypeId() {
        return mParkingTypeId;
    }

    /**
     * Builds a new ContentValues on each call; a null mMapIds is stored as NULL in MapIds.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(KEY_PARKING_ID, mId);
        values.put(KEY_PARKING_NAME, mName);
        values.put(KEY_LAT, mLat);
        values.put(KEY_LONG, mLong);
        values.put(KEY_PARKING_STATUS, mStatus);
        values.put(KEY_PARKING_TYPE_ID, mParkingTypeId);
        values.put(KEY_MAP_IDS, mMapIds);
        values.put(KEY_PREFERRED_MAP_ID, mPreferredMapId);
        return values;
    }

    public static class ParkingLoader extends ModelLoader {

        private ParkingLoader() {
            putParserHelper(KEY_PARKING_ID, new JsonLongParser(KEY_PARKING_ID));
            putParserHelper(KEY_PARKING_NAME, new JsonStringParser(KEY_PARKING_NAME));
            putParserHelper(KEY_LAT, new JsonDoubleParser(KEY_LAT));
            putParserHelper(KEY_LONG, new JsonDoubleParser(KEY_LONG));
            putParserHelper(KEY_PARKING_STATUS, new JsonStringParser(KEY_PARKING_STATUS));
            putParserHelper(KEY_PARKING_TYPE_ID, new JsonLongParser(KEY_PARKING_TYPE_ID));
            // MapIds is registered with an array-of-longs parser, while the column itself is TEXT.
            putParserHelper(KEY_MAP_IDS, new JsonLongArrayParser(KEY_MAP_IDS));
            putParserHelper(KEY_PREFERRED_MAP_ID, new JsonLongParser(KEY_PREFERRED_MAP_ID));
        }

        @Override
        public String getSqlCreateString() {
            // IF NOT EXISTS keeps an existing table as it is, so columns added here do not reach
            // it. Lat and Long are REAL so the doubles are kept.
            return "CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME + "(" +
                    KEY_PARKING_ID + " INTEGER PRIMARY KEY," +
                    KEY_PARKING_NAME + " TEXT," +
                    KEY_LAT + " REAL," +
                    KEY_LONG + " REAL," +
                    KEY_PARKING_STATUS + " TEXT," +
                    KEY_PARKING_TYPE_ID + " INTEGER," +
                    KEY_MAP_IDS + " TEXT," +
                    KEY_PREFERRED_MAP_ID + " INTEGER" +
                    ")";
        }

        @Override
        public String getTableName() {
            return KEY_TABLE_NAME;
        }

        @Override
        public String getIdColumnName() {
            return KEY_PARKING_ID;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList(KEY_TABLE_NAME);
        }

        @Override
        public Model loadModel(Cursor cursor) {
            Parking parking = new Parking();
            parking.mId = readLong(cursor, KEY_PARKING_ID);
            parking.mName = readString(cursor, KEY_PARKING_NAME);
            parking.mLat = readDouble(cursor, KEY_LAT);
            parking.mLong = readDouble(cursor, KEY_LONG);
            parking.mStatus = readString(cursor, KEY_PARKING_STATUS);
            parking.mParkingTypeId = readLong(cursor, KEY_PARKING_TYPE_ID);
            parking.mMapIds = readString(cursor, KEY_MAP_IDS);
            parking.mPreferredMapId = readLong(cursor, KEY_PREFERRED_MAP_ID);
            return parking;
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        @Override
        public ModelType getModelType() {
            return ModelType.PARKING;
        }
    }
}
