/*
 * Stores which news items are featured and in what order, as rows of an id and a SortOrder in
 * FeaturedNews. The loader pairs both columns with long parsers, creates the table and rebuilds
 * FeaturedNews objects from cursor rows; it holds no news text itself.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

/**
 * A news item picked for the discover screen's featured news. The row's id is the featured item's
 * own NewsId, so the discover queries join it on that column and order by SortOrder.
 */
public class FeaturedNews extends Model {

    public static final String KEY_TABLE_NAME = "FeaturedNews";
    /**
     * Because NewsId is the table's primary key, a news item can appear at most once in the
     * featured list.
     */
    public static final String KEY_ID = "NewsId";
    public static final String KEY_SORT_ORDER = "SortOrder";

    public static final ModelLoader LOADER = new FeaturedNewsLoader();

    public long mId;
    public long mSortOrder;

    private FeaturedNews() {
    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.FEATURED_NEWS;
    }

    public static class FeaturedNewsLoader extends ModelLoader {

        private FeaturedNewsLoader() {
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
            FeaturedNews featured = new FeaturedNews();
            // mId takes the NewsId value, so getId() returns the news item's id rather than a
            // separate row id.
            featured.mId = readLong(cursor, KEY_ID);
            featured.mSortOrder = readLong(cursor, KEY_SORT_ORDER);
            return featured;
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            // No table map is defined for featured news; this returns null.
            return null;
        }

        @Override
        public ModelType getModelType() {
            return ModelType.FEATURED_NEWS;
        }
    }
}
