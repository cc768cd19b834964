/*
 * Holds one map pin category and the loader that maps it between the MapPinCategories table and
 * the feed. The loader pairs each column with a JSON parser, creates the table, and rebuilds
 * categories from cursor rows, turning the INTEGER CanGroup back into a boolean. Unlike the other
 * models here, the constructor is public and id, name and sort order have setters, so a category
 * can also be built in code without a stored row.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

/**
 * A map pin category. POIs, stages, saved pins and map pin types point at it through
 * MapPinCategoryId; the map draws every pin of a category with its icon and colour, and groups the
 * pins into clusters when CanGroup is set.
 */
public class MapPinCategories extends Model {

    public static final String KEY_TABLE_NAME = "MapPinCategories";
    public static final String KEY_MAP_PIN_CATEGORY_ID = "MapPinCategoryId";
    public static final String KEY_MAP_PIN_CATEGORY_NAME = "MapPinCategoryName";
    public static final String KEY_ICON_URL = "IconUrl";
    public static final String KEY_CATEGORY_COLOR = "CategoryColor";
    public static final String KEY_CAN_GROUP = "CanGroup";
    public static final String KEY_SORT_ORDER = "SortOrder";

    public static final ModelLoader LOADER = new MapPinCategoriesLoader();

    public long mId;
    public String mName;
    public String mIconUrl;
    public String mCategoryColor;
    /**
     * True only when the stored CanGroup value is exactly 1.
     */
    public boolean mCanGroup;
    /**
     * The feed value is parsed as a long, but this field holds an int and is read back with
     * readInt.
     */
    public int mSortOrder;

    /**
     * Public, unlike the loader-only constructors of the other models, so code can build a
     * category and fill it with the setters.
     */
    public MapPinCategories() {
    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.MAP_PIN_CATEGORY;
    }

    public String getName() {
        return mName;
    }

    public int getSortOrder() {
        return mSortOrder;
    }

    public void setId(long id) {
        mId = id;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setSortOrder(int sortOrder) {
        mSortOrder = sortOrder;
    }

    public static class MapPinCategoriesLoader extends ModelLoader {

        private MapPinCategoriesLoader() {
            putParserHelper(KEY_MAP_PIN_CATEGORY_ID, new JsonLongParser(KEY_MAP_PIN_CATEGORY_ID));
            putParserHelper(KEY_MAP_PIN_CATEGORY_NAME, new JsonStringParser(KEY_MAP_PIN_CATEGORY_NAME));
            putParserHelper(KEY_ICON_URL, new JsonStringParser(KEY_ICON_URL));
            putParserHelper(KEY_CATEGORY_COLOR, new JsonStringParser(KEY_CATEGORY_COLOR));
            // CanGroup is the only boolean column here; it is parsed as a boolean but stored in an
            // INTEGER column.
            putParserHelper(KEY_CAN_GROUP, new JsonBooleanParser(KEY_CAN_GROUP));
            putParserHelper(KEY_SORT_ORDER, new JsonLongParser(KEY_SORT_ORDER));
        }

        @Override
        public String getSqlCreateString() {
            // SQLite has no separate BOOLEAN type, so CanGroup is kept as an INTEGER and decoded
            // in loadModel.
            return "CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME + "(" +
                    KEY_MAP_PIN_CATEGORY_ID + " INTEGER PRIMARY KEY," +
                    KEY_MAP_PIN_CATEGORY_NAME + " TEXT," +
                    KEY_ICON_URL + " TEXT," +
                    KEY_CATEGORY_COLOR + " TEXT," +
                    KEY_CAN_GROUP + " INTEGER," +
                    KEY_SORT_ORDER + " INTEGER" +
                    ")";
        }

        @Override
        public String getTableName() {
            return KEY_TABLE_NAME;
        }

        @Override
        public String getIdColumnName() {
            return KEY_MAP_PIN_CATEGORY_ID;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList(KEY_TABLE_NAME);
        }

        @Override
        public Model loadModel(Cursor cursor) {
            MapPinCategories category = new MapPinCategories();
            category.mId = readLong(cursor, KEY_MAP_PIN_CATEGORY_ID);
            category.mName = readString(cursor, KEY_MAP_PIN_CATEGORY_NAME);
            category.mIconUrl = readString(cursor, KEY_ICON_URL);
            category.mCategoryColor = readString(cursor, KEY_CATEGORY_COLOR);
            // Compares with 1, so any other stored value gives false; for example, both 0 and 2
            // yield false.
            category.mCanGroup = readInt(cursor, KEY_CAN_GROUP) == 1;
            // SortOrder is read as an int to fit mSortOrder, even though the parser handles it as
            // a long.
            category.mSortOrder = readInt(cursor, KEY_SORT_ORDER);
            return category;
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            // No table map is defined for map pin categories; this returns null.
            return null;
        }

        @Override
        public ModelType getModelType() {
            return ModelType.MAP_PIN_CATEGORY;
        }
    }
}
