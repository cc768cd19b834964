/*
 * Represents one map pin sub type and reads it from the SubTypes table, either one row at a time
 * through loadModel or as the list attached to a single POI through getSubTypesFromPOIId. That
 * list query joins the MapPinSubTypes link table on the sub type id and keeps only the links of
 * one pin, so a sub type appears once for each matching link row. Identity rests on the id alone:
 * equals and hashCode both use mId, and name and sort order play no part in comparisons.
 */
package com.bridania.master.model;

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
 * A sub type of map pins (for example a cuisine), linked to POIs through the MapPinSubType table.
 * The POI list filters by it. Two sub types are equal when their ids are, so a set keeps one of
 * each.
 */
public class SubTypes extends Model implements FilterableType {

    public static final String KEY_TABLE_NAME = "SubTypes";
    public static final String KEY_SUB_TYPE_ID = "SubTypeId";
    public static final String KEY_SUB_TYPE_NAME = "SubTypeName";
    public static final String KEY_SORT_ORDER = "SortOrder";

    public static final SubTypesLoader LOADER = new SubTypesLoader();

    public long mId;
    public String mName;
    public long mSortOrder;

    private SubTypes() {
    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.SUB_TYPES;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public boolean equals(Object o) {
        // Compares ids only, so two instances from different queries with the same SubTypeId are
        // equal even if their names differ; hashCode below hashes the same id to stay consistent
        // with this.
        return o instanceof SubTypes && ((SubTypes) o).mId == mId;
    }

    @Override
    public int hashCode() {
        return Long.valueOf(mId).hashCode();
    }

    public static class SubTypesLoader extends ModelLoader {

        private SubTypesLoader() {
            putParserHelper(KEY_SUB_TYPE_ID, new JsonLongParser(KEY_SUB_TYPE_ID));
            putParserHelper(KEY_SUB_TYPE_NAME, new JsonStringParser(KEY_SUB_TYPE_NAME));
            putParserHelper(KEY_SORT_ORDER, new JsonLongParser(KEY_SORT_ORDER));
        }

        /**
         * The sub types of one POI, in sort order.
         */
        public List<SubTypes> getSubTypesFromPOIId(Database db, long poiId) {
            List<SubTypes> subTypes = new ArrayList<>();

            // The pin id is passed as a bound argument rather than joined into the SQL text. Rows
            // sort by SortOrder and then by name: sort orders 1, 1, 2 with names B, A, C come back
            // as A, B, C.
            Cursor cursor = db.rawQuery("SELECT " + KEY_TABLE_NAME + ".* FROM " + KEY_TABLE_NAME +
                    " INNER JOIN " + MapPinSubTypes.KEY_TABLE_NAME + " ON " + MapPinSubTypes.KEY_TABLE_NAME + "." + MapPinSubTypes.KEY_SUB_TYPE_ID +
                    " = " + KEY_TABLE_NAME + "." + KEY_SUB_TYPE_ID +
                    " WHERE " + MapPinSubTypes.KEY_TABLE_NAME + "." + MapPinSubTypes.KEY_MAP_PIN_ID + "=?" +
                    " ORDER BY " + KEY_TABLE_NAME + "." + KEY_SORT_ORDER + " ASC, " + KEY_TABLE_NAME + "." + KEY_SUB_TYPE_NAME + " ASC",
                    new String[]{String.valueOf(poiId)});
            // The finally block closes the cursor even when loadModel throws; a pin with no links
            // gives an empty cursor and so an empty list.
            try {
                while (cursor.moveToNext()) {
                    subTypes.add((SubTypes) loadModel(cursor));
                }
            } finally {
                cursor.close();
            }

            return subTypes;
        }

        @Override
        public String getSqlCreateString() {
            return "CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME + "(" +
                    KEY_SUB_TYPE_ID + " INTEGER PRIMARY KEY," +
                    KEY_SUB_TYPE_NAME + " TEXT," +
                    KEY_SORT_ORDER + " INTEGER" +
                    ")";
        }

        @Override
        public String getTableName() {
            return KEY_TABLE_NAME;
        }

        @Override
        public String getIdColumnName() {
            return KEY_SUB_TYPE_ID;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList(KEY_TABLE_NAME);
        }

        @Override
        public Model loadModel(Cursor cursor) {
            SubTypes subType = new SubTypes();
            subType.mId = readLong(cursor, KEY_SUB_TYPE_ID);
            subType.mName = readString(cursor, KEY_SUB_TYPE_NAME);
            subType.mSortOrder = readLong(cursor, KEY_SORT_ORDER);
            return subType;
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        @Override
        public ModelType getModelType() {
            return ModelType.SUB_TYPES;
        }
    }
}
