/*
 * Stores links between map pin items and sub types in MapPinItemTypes, one row per pair. The
 * loader pairs the link id, item id and sub type id with long parsers, creates the table and
 * rebuilds link objects from cursor rows. Finding all sub types of an item means selecting rows by
 * MapPinItemId.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

/**
 * Links a map pin item to one of its sub types.
 */
public class MapPinItemTypes extends Model {

    public static final String KEY_TABLE_NAME = "MapPinItemTypes";
    /**
     * The link's own id; it is the primary key, rather than the item id or the sub type id.
     */
    public static final String KEY_ID = "MapPinItemTypeId";
    public static final String KEY_MAP_PIN_ITEM_ID = "MapPinItemId";
    public static final String KEY_SUB_TYPE_ID = "SubTypeId";

    public static final ModelLoader LOADER = new MapPinItemTypesLoader();

    public long mId;
    public long mMapPinItemId;
    public long mSubTypeId;

    private MapPinItemTypes() {
    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.MAP_PIN_ITEM_TYPE;
    }

    public static class MapPinItemTypesLoader extends ModelLoader {

        private MapPinItemTypesLoader() {
            putParserHelper(KEY_ID, new JsonLongParser(KEY_ID));
            putParserHelper(KEY_MAP_PIN_ITEM_ID, new JsonLongParser(KEY_MAP_PIN_ITEM_ID));
            putParserHelper(KEY_SUB_TYPE_ID, new JsonLongParser(KEY_SUB_TYPE_ID));
        }

        @Override
        public String getSqlCreateString() {
            // Only MapPinItemTypeId is unique, so one item can have many rows, one per sub type.
            return "CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME + "(" +
                    KEY_ID + " INTEGER PRIMARY KEY," +
                    KEY_MAP_PIN_ITEM_ID + " INTEGER," +
                    KEY_SUB_TYPE_ID + " INTEGER" +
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
            // Copies the three ids straight from the row; no item or sub type is looked up.
            MapPinItemTypes link = new MapPinItemTypes();
            link.mId = readLong(cursor, KEY_ID);
            link.mMapPinItemId = readLong(cursor, KEY_MAP_PIN_ITEM_ID);
            link.mSubTypeId = readLong(cursor, KEY_SUB_TYPE_ID);
            return link;
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            // No table map is defined for item type links; this returns null.
            return null;
        }

        @Override
        public ModelType getModelType() {
            return ModelType.MAP_PIN_ITEM_TYPE;
        }
    }
}
