/*
 * Holds one parking type (id, name and colour) and moves it between the parking service JSON read
 * by the String constructor, a row of the ParkingTypes table read by ParkingTypesLoader.loadModel,
 * and ContentValues written by getContentValues. All three use the same KEY_ names. A Parking row
 * points at its type through the same ParkingTypeId key, which here is the primary key.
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
 * A kind of parking lot; the map tints the lots of a type with its colour.
 */
public class ParkingTypes extends Model {

    public static final String KEY_TABLE_NAME = "ParkingTypes";
    public static final String KEY_PARKING_TYPE_ID = "ParkingTypeId";
    public static final String KEY_PARKING_TYPE_NAME = "ParkingTypeName";
    public static final String KEY_PARKING_TYPE_COLOR = "ParkingTypeColor";

    public static final ModelLoader LOADER = new ParkingTypesLoader();

    public long mId;
    public String mName;
    public String mColor;

    /**
     * Used only by loadModel, which sets all three fields from the cursor.
     */
    private ParkingTypes() {
    }

    /**
     * Reads one type of the parking service response. A malformed object is printed and leaves
     * the fields read so far.
     */
    public ParkingTypes(String json) {
        try {
            JSONObject object = new JSONObject(json);
            // A missing or non-numeric ParkingTypeId makes getLong throw. The name and colour are
            // then not read, and the id stays 0.
            mId = object.getLong(KEY_PARKING_TYPE_ID);
            // The null fallbacks keep an absent name or colour as null rather than the empty
            // string.
            mName = object.optString(KEY_PARKING_TYPE_NAME, null);
            mColor = object.optString(KEY_PARKING_TYPE_COLOR, null);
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
        return ModelType.PARKING_TYPE;
    }

    public String getName() {
        return mName;
    }

    /**
     * Hex colour, with or without the leading "#".
     */
    public String getColor() {
        return mColor;
    }

    /**
     * Returns a new ContentValues; a null name or colour is stored as NULL.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(KEY_PARKING_TYPE_ID, mId);
        values.put(KEY_PARKING_TYPE_NAME, mName);
        values.put(KEY_PARKING_TYPE_COLOR, mColor);
        return values;
    }

    public static class ParkingTypesLoader extends ModelLoader {

        private ParkingTypesLoader() {
            putParserHelper(KEY_PARKING_TYPE_ID, new JsonLongParser(KEY_PARKING_TYPE_ID));
            putParserHelper(KEY_PARKING_TYPE_NAME, new JsonStringParser(KEY_PARKING_TYPE_NAME));
            putParserHelper(KEY_PARKING_TYPE_COLOR, new JsonStringParser(KEY_PARKING_TYPE_COLOR));
        }

        @Override
        public String getSqlCreateString() {
            // ParkingTypeId is the INTEGER PRIMARY KEY. IF NOT EXISTS leaves the columns of a
            // table created earlier as they are.
            return "CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME + "(" +
                    KEY_PARKING_TYPE_ID + " INTEGER PRIMARY KEY," +
                    KEY_PARKING_TYPE_NAME + " TEXT," +
                    KEY_PARKING_TYPE_COLOR + " TEXT" +
                    ")";
        }

        @Override
        public String getTableName() {
            return KEY_TABLE_NAME;
        }

        @Override
        public String getIdColumnName() {
            return KEY_PARKING_TYPE_ID;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList(KEY_TABLE_NAME);
        }

        @Override
        public Model loadModel(Cursor cursor) {
            // The cursor must already be on a row of this table.
            ParkingTypes type = new ParkingTypes();
            type.mId = readLong(cursor, KEY_PARKING_TYPE_ID);
            type.mName = readString(cursor, KEY_PARKING_TYPE_NAME);
            type.mColor = readString(cursor, KEY_PARKING_TYPE_COLOR);
            return type;
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        @Override
        public ModelType getModelType() {
            return ModelType.PARKING_TYPE;
        }
    }
}
