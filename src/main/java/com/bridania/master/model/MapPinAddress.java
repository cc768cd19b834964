/*
 * Holds a map pin's street address and moves it along two paths. On the first, the JSONObject
 * constructor reads it from a fetched map pin, setMapPinId links it to that pin, and
 * getContentValues turns it into a MapPinAddress row. On the second, MapPinAddressLoader reads
 * such rows back through loadModel and also supplies the CREATE text and the per-column JSON
 * parsers. On the first path the calls must go construct, setMapPinId, then getContentValues, or
 * MapPinId is written as 0.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.api.FestModel;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * The street address of a map pin (POI), read from the pin's nested "MapPinAddress" object.
 */
public class MapPinAddress extends Model implements FestModel {

    public static final String KEY_TABLE_NAME = "MapPinAddress";
    public static final String KEY_ADDRESS_ID = "AddressId";
    public static final String KEY_MAP_PIN_ID = "MapPinId";
    public static final String KEY_ADDRESS1 = "Address1";
    public static final String KEY_ADDRESS2 = "Address2";
    public static final String KEY_CITY = "City";
    public static final String KEY_STATE = "State";
    public static final String KEY_ZIP = "Zip";
    public static final String KEY_COUNTRY = "Country";
    public static final String KEY_LAT = "Lat";
    public static final String KEY_LONG = "Long";

    /**
     * Id of the map pin whose feed object is being read. ModelLoader sets it when it reads the
     * MapPinId of the map pin and writes it into the nested address row it reads next.
     */
    public static Long PARENT_ID;

    public static final ModelLoader LOADER = new MapPinAddressLoader();

    public long mId;
    /**
     * Stays 0 until setMapPinId is called or loadModel reads the column; the JSON constructor
     * never sets it.
     */
    public long mMapPinId;
    public String mAddress1;
    public String mAddress2;
    public String mCity;
    public String mState;
    public String mZip;
    public String mCountry;
    /**
     * Latitude and longitude, kept in the REAL columns Lat and Long; 0 when the JSON lacks a
     * number.
     */
    public double mLat;
    public double mLong;

    private MapPinAddress() {
    }

    /**
     * Reads the nested address object of a map pin fetched from the Fest API. Missing fields stay
     * empty; the map pin id is set afterwards with setMapPinId.
     */
    public MapPinAddress(JSONObject json) {
        // optLong gives 0 when AddressId is absent or not a number, so such an address gets id 0.
        mId = json.optLong(KEY_ADDRESS_ID);
        mAddress1 = optString(json, KEY_ADDRESS1);
        mAddress2 = optString(json, KEY_ADDRESS2);
        mCity = optString(json, KEY_CITY);
        mState = optString(json, KEY_STATE);
        mZip = optString(json, KEY_ZIP);
        mCountry = optString(json, KEY_COUNTRY);
        // optDouble falls back to 0 when the key is absent or not numeric, so a missing position
        // reads as 0,0.
        mLat = json.optDouble(KEY_LAT, 0);
        mLong = json.optDouble(KEY_LONG, 0);
    }

    private static String optString(JSONObject json, String name) {
        // isNull is true both for an absent key and for JSON null, so both become Java null
        // instead of the fallback text optString would give; any other value comes back in its
        // string form.
        return json.isNull(name) ? null : json.optString(name);
    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.MAP_PIN_ADDRESS;
    }

    public void setMapPinId(long id) {
        mMapPinId = id;
    }

    public double getLat() {
        return mLat;
    }

    public double getLong() {
        return mLong;
    }

    @Override
    public String getTableName() {
        return KEY_TABLE_NAME;
    }

    @Override
    public ContentValues getContentValues(ContentValues values) {
        // The keys are the same column names the CREATE TABLE uses, so every column loadModel
        // reads is filled; null strings are stored as SQL NULL.
        values.put(KEY_ADDRESS_ID, mId);
        values.put(KEY_MAP_PIN_ID, mMapPinId);
        values.put(KEY_ADDRESS1, mAddress1);
        values.put(KEY_ADDRESS2, mAddress2);
        values.put(KEY_CITY, mCity);
        values.put(KEY_STATE, mState);
        values.put(KEY_ZIP, mZip);
        values.put(KEY_COUNTRY, mCountry);
        values.put(KEY_LAT, mLat);
        values.put(KEY_LONG, mLong);
        return values;
    }

    public static class MapPinAddressLoader extends ModelLoader {

        private MapPinAddressLoader() {
            putParserHelper(KEY_ADDRESS_ID, new JsonLongParser(KEY_ADDRESS_ID));
            putParserHelper(KEY_MAP_PIN_ID, new JsonLongParser(KEY_MAP_PIN_ID));
            putParserHelper(KEY_ADDRESS1, new JsonStringParser(KEY_ADDRESS1));
            putParserHelper(KEY_ADDRESS2, new JsonStringParser(KEY_ADDRESS2));
            putParserHelper(KEY_CITY, new JsonStringParser(KEY_CITY));
            putParserHelper(KEY_STATE, new JsonStringParser(KEY_STATE));
            putParserHelper(KEY_ZIP, new JsonStringParser(KEY_ZIP));
            putParserHelper(KEY_COUNTRY, new JsonStringParser(KEY_COUNTRY));
            putParserHelper(KEY_LAT, new JsonDoubleParser(KEY_LAT));
            putParserHelper(KEY_LONG, new JsonDoubleParser(KEY_LONG));
        }

        @Override
        public String getSqlCreateString() {
            // AddressId is the primary key; MapPinId is a plain column, so nothing stops several
            // addresses naming the same pin.
            return "CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME + "(" +
                    KEY_ADDRESS_ID + " INTEGER PRIMARY KEY," +
                    KEY_MAP_PIN_ID + " INTEGER," +
                    KEY_ADDRESS1 + " TEXT," +
                    KEY_ADDRESS2 + " TEXT," +
                    KEY_CITY + " TEXT," +
                    KEY_STATE + " TEXT," +
                    KEY_ZIP + " TEXT," +
                    KEY_COUNTRY + " TEXT," +
                    KEY_LAT + " REAL," +
                    KEY_LONG + " REAL" +
                    ")";
        }

        @Override
        public String getTableName() {
            return KEY_TABLE_NAME;
        }

        @Override
        public String getIdColumnName() {
            return KEY_ADDRESS_ID;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList(KEY_TABLE_NAME);
        }

        @Override
        public Model loadModel(Cursor cursor) {
            MapPinAddress address = new MapPinAddress();
            address.mId = readLong(cursor, KEY_ADDRESS_ID);
            address.mMapPinId = readLong(cursor, KEY_MAP_PIN_ID);
            address.mAddress1 = readString(cursor, KEY_ADDRESS1);
            address.mAddress2 = readString(cursor, KEY_ADDRESS2);
            address.mCity = readString(cursor, KEY_CITY);
            address.mState = readString(cursor, KEY_STATE);
            address.mZip = readString(cursor, KEY_ZIP);
            address.mCountry = readString(cursor, KEY_COUNTRY);
            // Lat and Long are read back as doubles from their REAL columns.
            address.mLat = readDouble(cursor, KEY_LAT);
            address.mLong = readDouble(cursor, KEY_LONG);
            return address;
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        @Override
        public ModelType getModelType() {
            return ModelType.MAP_PIN_ADDRESS;
        }
    }
}
