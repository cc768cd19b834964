/*
 * Stores user-dropped map pins in a local SavedPin table. save writes a pin with an update that
 * falls back to an insert. getAllSavedPinsForMap reads a partial view of selected pins for the
 * search index, and the nested loader builds complete pins from cursor rows. The public setters
 * and getContentValues move data between a pin and a row.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * A pin the user dropped on a map (long press). It is kept only on the device, filed under the
 * map's saved pin category.
 */
public class SavedPin extends Model implements Searchable {

    public static final String KEY_TABLE_NAME = "SavedPin";
    public static final String KEY_SAVED_PIN_ID = "SavedPinId";
    public static final String KEY_NAME = "Name";
    public static final String KEY_LATITUDE = "Latitude";
    public static final String KEY_LONGITUDE = "Longitude";
    public static final String KEY_MAP_ID = "MapId";
    public static final String KEY_MAP_PIN_CATEGORY_ID = "MapPinCategoryId";

    public static final ModelLoader LOADER = new SavedPinLoader();

    public long mId;
    public String mName;
    public double mLatitude;
    public double mLongitude;
    public long mMapId;
    public long mMapPinCategoryId;

    public SavedPin() {
    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.SAVED_PIN;
    }

    @Override
    public String getName() {
        return mName;
    }

    /**
     * A saved pin has only a name.
     */
    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public String getListViewImageUrl() {
        return null;
    }

    @Override
    public long getMapPinCategoryId() {
        return mMapPinCategoryId;
    }

    public void setId(long id) {
        mId = id;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    public void setMapId(long mapId) {
        mMapId = mapId;
    }

    public void setMapPinCategoryId(long mapPinCategoryId) {
        mMapPinCategoryId = mapPinCategoryId;
    }

    /**
     * The id is included, so an insert keeps the pin's own id as the primary key instead of
     * letting SQLite pick a new one.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(KEY_SAVED_PIN_ID, mId);
        values.put(KEY_NAME, mName);
        values.put(KEY_LATITUDE, mLatitude);
        values.put(KEY_LONGITUDE, mLongitude);
        values.put(KEY_MAP_ID, mMapId);
        values.put(KEY_MAP_PIN_CATEGORY_ID, mMapPinCategoryId);
        return values;
    }

    /**
     * Writes the pin, replacing a stored pin with the same id.
     */
    public void save(Database database) {
        String[] idArg = new String[]{String.valueOf(mId)};
        // This is an update-then-insert upsert. The update returns the number of rows changed, and
        // only 0 (no row with this id) leads to the insert. The values are built separately for
        // each call.
        if (database.update(KEY_TABLE_NAME, getContentValues(), KEY_SAVED_PIN_ID + "=?", idArg) == 0) {
            database.insert(KEY_TABLE_NAME, getContentValues());
        }
    }

    /**
     * The saved pins of a map among the given ids, filled only with id, name and category for the
     * search index.
     *
     * @param commaSeparatedListOfSavedPinIds for example "3,7"; none gives an empty list
     */
    public static List<Searchable> getAllSavedPinsForMap(long mapId, Database database, String commaSeparatedListOfSavedPinIds) {
        // The result is typed as Searchable so that it can go into a list beside other searchable
        // map entities.
        List<Searchable> savedPins = new ArrayList<>();
        List<String> ids = ModelQueries.splitIds(commaSeparatedListOfSavedPinIds);
        // The method returns early when there are no ids, so the query never has an empty IN list.
        if (ids.isEmpty()) {
            return savedPins;
        }

        // The map id goes first because its placeholder comes before the IN list. For example, map
        // 5 with ids "3,7" binds [5, 3, 7].
        List<String> args = new ArrayList<>();
        args.add(String.valueOf(mapId));
        args.addAll(ids);

        // Only the id, name and category columns are selected, so latitude and longitude stay 0.0
        // on these pins.
        Cursor cursor = database.rawQuery("SELECT " + KEY_SAVED_PIN_ID + ", " + KEY_NAME + ", " + KEY_MAP_PIN_CATEGORY_ID +
                " FROM " + KEY_TABLE_NAME +
                " WHERE " + KEY_MAP_ID + "=? AND " + KEY_SAVED_PIN_ID + " IN (" + ModelQueries.placeholders(ids.size()) + ")",
                args.toArray(new String[0]));
        try {
            while (cursor.moveToNext()) {
                SavedPin savedPin = new SavedPin();
                // The indexes 0, 1 and 2 follow the SELECT list order; reordering those columns
                // would mix the fields up.
                savedPin.setId(cursor.getLong(0));
                savedPin.setName(cursor.getString(1));
                savedPin.setMapPinCategoryId(cursor.getLong(2));
                // The map id is copied from the argument, since every row matched MapId equal to
                // that value.
                savedPin.setMapId(mapId);
                savedPins.add(savedPin);
            }
        } finally {
            cursor.close();
        }

        return savedPins;
    }

    public static class SavedPinLoader extends ModelLoader {

        private SavedPinLoader() {
            putParserHelper(KEY_SAVED_PIN_ID, new JsonLongParser(KEY_SAVED_PIN_ID));
            putParserHelper(KEY_NAME, new JsonStringParser(KEY_NAME));
            // Latitude and longitude use double parsers to match their REAL columns.
            putParserHelper(KEY_LATITUDE, new JsonDoubleParser(KEY_LATITUDE));
            putParserHelper(KEY_LONGITUDE, new JsonDoubleParser(KEY_LONGITUDE));
            putParserHelper(KEY_MAP_ID, new JsonLongParser(KEY_MAP_ID));
            putParserHelper(KEY_MAP_PIN_CATEGORY_ID, new JsonLongParser(KEY_MAP_PIN_CATEGORY_ID));
        }

        @Override
        public String getSqlCreateString() {
            // SavedPinId is INTEGER PRIMARY KEY, so the update in save matches at most one row.
            return "CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME + "(" +
                    KEY_SAVED_PIN_ID + " INTEGER PRIMARY KEY," +
                    KEY_NAME + " TEXT," +
                    KEY_LATITUDE + " REAL," +
                    KEY_LONGITUDE + " REAL," +
                    KEY_MAP_ID + " INTEGER," +
                    KEY_MAP_PIN_CATEGORY_ID + " INTEGER" +
                    ")";
        }

        @Override
        public String getTableName() {
            return KEY_TABLE_NAME;
        }

        @Override
        public String getIdColumnName() {
            return KEY_SAVED_PIN_ID;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList(KEY_TABLE_NAME);
        }

        @Override
        public Model loadModel(Cursor cursor) {
            SavedPin savedPin = new SavedPin();
            // Unlike getAllSavedPinsForMap, this reads every column, including the coordinates, by
            // name.
            savedPin.mId = readLong(cursor, KEY_SAVED_PIN_ID);
            savedPin.mName = readString(cursor, KEY_NAME);
            savedPin.mLatitude = readDouble(cursor, KEY_LATITUDE);
            savedPin.mLongitude = readDouble(cursor, KEY_LONGITUDE);
            savedPin.mMapId = readLong(cursor, KEY_MAP_ID);
            savedPin.mMapPinCategoryId = readLong(cursor, KEY_MAP_PIN_CATEGORY_ID);
            return savedPin;
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        @Override
        public ModelType getModelType() {
            return ModelType.SAVED_PIN;
        }
    }
}
