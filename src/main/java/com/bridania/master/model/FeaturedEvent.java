/*
 * Stores which events are featured and in what order, as rows of an id and a SortOrder in
 * FeaturedEvents. The loader pairs both columns with long parsers, creates the table and rebuilds
 * FeaturedEvent objects from cursor rows; it holds no event details itself.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

/**
 * An event picked for the discover screen's featured events. The row's id is the featured item's
 * own EventId, so the discover queries join it on that column and order by SortOrder.
 */
public class FeaturedEvent extends Model {

    public static final String KEY_TABLE_NAME = "FeaturedEvents";
    /**
     * Because EventId is the table's primary key, an event can appear at most once in the featured
     * list.
     */
    public static final String KEY_ID = "EventId";
    public static final String KEY_SORT_ORDER = "SortOrder";

    public static final ModelLoader LOADER = new FeaturedEventLoader();

    public long mId;
    public long mSortOrder;

    private FeaturedEvent() {
    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.FEATURED_EVENT;
    }

    public static class FeaturedEventLoader extends ModelLoader {

        private FeaturedEventLoader() {
            putParserHelper(KEY_ID, new JsonLongParser(KEY_ID));
            putParserHelper(KEY_SORT_ORDER, new JsonLongParser(KEY_SORT_ORDER));
        }

        @Override
        public String getSqlCreateString() {
            // Only the id and the SortOrder are stored; there are no other columns.
            return "CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME + "(" +
                    KEY_ID + " INTEGER PRIMARY KEY," +
                    KEY_SORT_ORDER + " INTEGER" +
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
            FeaturedEvent featured = new FeaturedEvent();
            // mId takes the EventId value, so getId() returns the event's id rather than a
            // separate row id.
            featured.mId = readLong(cursor, KEY_ID);
            featured.mSortOrder = readLong(cursor, KEY_SORT_ORDER);
            return featured;
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            // No table map is defined for featured events; this returns null.
            return null;
        }

        @Override
        public ModelType getModelType() {
            return ModelType.FEATURED_EVENT;
        }
    }
}
