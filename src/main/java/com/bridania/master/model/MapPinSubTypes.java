/*
 * Maps a row of the MapPinSubType link table, which pairs a map pin id with a sub type id, to a
 * model. Its LOADER registers a JSON parser per column, creates the table and turns cursor rows
 * into MapPinSubTypes.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

/**
 * Links a map pin (POI) to one of its sub types. SubTypeId is the first column, so a SELECT *
 * read through ModelQueries.convertCursorToIds gives sub type ids.
 */
public class MapPinSubTypes extends Model {

    public static final String KEY_TABLE_NAME = "MapPinSubType";
    public static final String KEY_ID = "MapPinSubTypeId";
    public static final String KEY_MAP_PIN_ID = "MapPinId";
    public static final String KEY_SUB_TYPE_ID = "SubTypeId";

    public static final ModelLoader LOADER = new MapPinSubTypesLoader();

    public long mId;
    public long mMapPinId;
    public long mSubTypeId;

    private MapPinSubTypes() {
    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.MAP_PIN_SUB_TYPE;
    }

    public static class MapPinSubTypesLoader extends ModelLoader {

        /**
         * All three columns come from the feed, so each has a parser keyed by its column name.
         */
        private MapPinSubTypesLoader() {
            putParserHelper(KEY_ID, new JsonLongParser(KEY_ID));
            putParserHelper(KEY_MAP_PIN_ID, new JsonLongParser(KEY_MAP_PIN_ID));
            putParserHelper(KEY_SUB_TYPE_ID, new JsonLongParser(KEY_SUB_TYPE_ID));
        }

        @Override
        public String getSqlCreateString() {
            // Keep SubTypeId first: moving it would make SELECT * reads through convertCursorToIds
            // return link ids or map pin ids instead. Only MapPinSubTypeId is a key, so the same
            // pin and sub type pair may appear in more than one row.
            return "CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME + "(" +
                    KEY_SUB_TYPE_ID + " INTEGER," +
                    KEY_ID + " INTEGER PRIMARY KEY," +
                    KEY_MAP_PIN_ID + " INTEGER" +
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
            // Reads by column name, so unlike convertCursorToIds it does not depend on SubTypeId
            // coming first.
            MapPinSubTypes link = new MapPinSubTypes();
            link.mId = readLong(cursor, KEY_ID);
            link.mMapPinId = readLong(cursor, KEY_MAP_PIN_ID);
            link.mSubTypeId = readLong(cursor, KEY_SUB_TYPE_ID);
            return link;
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        @Override
        public ModelType getModelType() {
            return ModelType.MAP_PIN_SUB_TYPE;
        }
    }
}
