/*
 * Holds one FAQ category row and the loader that maps it between the FaqCategories table and the
 * feed. The loader pairs each column with a JSON parser, supplies the CREATE TABLE text, and
 * rebuilds FaqCategory objects from cursor rows. Faq.FaqLoader reads this table's SortOrder by
 * FaqCategoryId, so renaming these column keys changes that query too.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

/**
 * A heading of the native FAQ. FAQs refer to it through their FaqCategoryId column.
 */
public class FaqCategory extends Model {

    public static final String KEY_TABLE_NAME = "FaqCategories";
    /**
     * Same column name as Faq.KEY_FAQ_CATEGORY_ID; FAQ rows point here through it.
     */
    public static final String KEY_FAQ_CATEGORY_ID = "FaqCategoryId";
    public static final String KEY_FAQ_CATEGORY_NAME = "FaqCategoryName";
    public static final String KEY_SORT_ORDER = "SortOrder";

    public static final ModelLoader LOADER = new FaqCategoryLoader();

    public long mId;
    public String mName;
    public long mSortOrder;

    private FaqCategory() {
    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.FAQ_CATEGORY;
    }

    public String getName() {
        return mName;
    }

    public long getSortOrder() {
        return mSortOrder;
    }

    public static class FaqCategoryLoader extends ModelLoader {

        private FaqCategoryLoader() {
            putParserHelper(KEY_FAQ_CATEGORY_ID, new JsonLongParser(KEY_FAQ_CATEGORY_ID));
            putParserHelper(KEY_FAQ_CATEGORY_NAME, new JsonStringParser(KEY_FAQ_CATEGORY_NAME));
            putParserHelper(KEY_SORT_ORDER, new JsonLongParser(KEY_SORT_ORDER));
        }

        @Override
        public String getSqlCreateString() {
            // FaqCategoryId is the primary key, so the lookup by id in Faq.FaqLoader matches at
            // most one row.
            return "CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME + "(" +
                    KEY_FAQ_CATEGORY_ID + " INTEGER PRIMARY KEY," +
                    KEY_FAQ_CATEGORY_NAME + " TEXT," +
                    KEY_SORT_ORDER + " INTEGER" +
                    ")";
        }

        @Override
        public String getTableName() {
            return KEY_TABLE_NAME;
        }

        @Override
        public String getIdColumnName() {
            return KEY_FAQ_CATEGORY_ID;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList(KEY_TABLE_NAME);
        }

        @Override
        public Model loadModel(Cursor cursor) {
            // Fields come only from this row; unlike Faq, no further query is made.
            FaqCategory category = new FaqCategory();
            category.mId = readLong(cursor, KEY_FAQ_CATEGORY_ID);
            category.mName = readString(cursor, KEY_FAQ_CATEGORY_NAME);
            category.mSortOrder = readLong(cursor, KEY_SORT_ORDER);
            return category;
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            // No table map is defined for categories; this returns null.
            return null;
        }

        @Override
        public ModelType getModelType() {
            return ModelType.FAQ_CATEGORY;
        }
    }
}
