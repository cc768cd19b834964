/*
 * Holds one map pin type row (names, category, sort data, flags, and the colour, URL and placement
 * of its marker and symbol images) and the nested loader that maps it to and from the MapPinTypes
 * table. The loader's constructor registers a parser helper per incoming field name. loadModel
 * copies a cursor row into a new instance field by field, and getSqlCreateString defines the
 * columns both of them use. The KEY_ constants are shared by all of these paths, while the four
 * flag columns are named by string literals in each place. The single LOADER is one of the loaders
 * MasterModelLoader indexes by model type and subpackage.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

public class MapPinTypes extends Model {

    /**
     * Each KEY_ string is at once a JSON field name for a parser helper, a cursor column in
     * loadModel, a column in getSqlCreateString and a key in getContentValues, so changing one
     * value renames it everywhere.
     */
    public static final String KEY_MAP_PIN_TYPE_ID = "MapPinTypeId";
    public static final String KEY_MAP_PIN_CATEGORY_ID = "MapPinCategoryId";
    public static final String KEY_SORT_ORDER = "SortOrder";
    public static final String KEY_START_SORT_TYPE_ID = "StartSortTypeId";
    public static final String KEY_MAP_PIN_TYPE_NAME = "MapPinTypeName";
    public static final String KEY_MAP_PIN_TYPE_DISPLAY_NAME = "MapPinTypeDisplayName";
    public static final String KEY_MARKER_IMAGE_COLOR = "MarkerImageColor";
    public static final String KEY_MARKER_IMAGE_URL = "MarkerImageUrl";
    public static final String KEY_SYMBOL_IMAGE_COLOR = "SymbolImageColor";
    public static final String KEY_SYMBOL_IMAGE_PLACEMENT_X = "SymbolImagePlacementX";
    public static final String KEY_SYMBOL_IMAGE_PLACEMENT_Y = "SymbolImagePlacementY";
    public static final String KEY_SYMBOL_IMAGE_URL = "SymbolImageUrl";

    /**
     * Created once when the class loads; because MapPinTypeLoader's constructor is private, this
     * is the only instance, and MasterModelLoader reads it from here.
     */
    public static final ModelLoader LOADER = new MapPinTypeLoader();

    public long mId;
    public long mPinCategoryId;
    public int mSortOrder;
    public int mStartSortTypeId;
    public String mName;
    public String mDisplayName;
    public String mMapPinTypeImage;
    public boolean mIsGeneric;
    public boolean mIsRemoved;
    public boolean mIsReviewable;
    public boolean mIsAlwaysVisible;
    public String mMarkerImageColor;
    public String mMarkerImageUrl;
    public String mSymbolImageColor;
    public long mSymbolImagePlacementX;
    public long mSymbolImagePlacementY;
    public String mSymbolImageUrl;

    /**
     * Packs only the id, name, display name and sort order under the same column names the table
     * and loadModel use; no other field goes into the values.
     */
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_MAP_PIN_TYPE_ID, mId);
        contentValues.put(KEY_MAP_PIN_TYPE_NAME, mName);
        contentValues.put(KEY_MAP_PIN_TYPE_DISPLAY_NAME, mDisplayName);
        contentValues.put(KEY_SORT_ORDER, mSortOrder);

        return contentValues;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    /**
     * Returns the value read from the MapPinTypeId column, the table's INTEGER PRIMARY KEY.
     */
    @Override
    public long getId() {
        return mId;
    }

    public long getMapPinCategoryId() {
        return mPinCategoryId;
    }

    public String getMapPinTypeImage() {
        return mMapPinTypeImage;
    }

    public String getMarkerImageColor() {
        return mMarkerImageColor;
    }

    public String getMarkerImageUrl() {
        return mMarkerImageUrl;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.MAP_PIN_TYPE;
    }

    public String getName() {
        return mName;
    }

    public int getSortOrder() {
        return mSortOrder;
    }

    public int getStartSortTypeId() {
        return mStartSortTypeId;
    }

    public String getSymbolImageColor() {
        return mSymbolImageColor;
    }

    public String getSymbolImageUrl() {
        return mSymbolImageUrl;
    }

    public long getSymbolPlacementX() {
        return mSymbolImagePlacementX;
    }

    public long getSymbolPlacementY() {
        return mSymbolImagePlacementY;
    }

    public boolean isAlwaysVisible() {
        return mIsAlwaysVisible;
    }

    public boolean isGeneric() {
        return mIsGeneric;
    }

    public boolean isRemoved() {
        return mIsRemoved;
    }

    public boolean isReviewable() {
        return mIsReviewable;
    }

    /**
     * These setters change only the in-memory object; nothing here writes them to the database.
     */
    public void setDisplayName(String displayName) {
        mDisplayName = displayName;
    }

    public void setId(long id) {
        mId = id;
    }

    public void setMapPinCategoryId(long mapPinCategoryId) {
        mPinCategoryId = mapPinCategoryId;
    }

    public void setSortOrder(int sortOrder) {
        mSortOrder = sortOrder;
    }

    public void setStartSortTypeId(int startSortTypeId) {
        mStartSortTypeId = startSortTypeId;
    }

    /**
     * Knows the table name, id column, schema and field parsers for map pin types, and turns
     * cursor rows into MapPinTypes objects.
     */
    public static class MapPinTypeLoader extends ModelLoader {
        private MapPinTypeLoader() {
            // Each helper is registered under the name of its field, and the same string is passed
            // to the parser; the boolean flags use literals, so renaming one means editing this
            // constructor, loadModel and getSqlCreateString together.
            putParserHelper(KEY_MAP_PIN_TYPE_ID, new JsonLongParser(KEY_MAP_PIN_TYPE_ID));
            putParserHelper(KEY_MAP_PIN_TYPE_NAME, new JsonStringParser(KEY_MAP_PIN_TYPE_NAME));
            putParserHelper(KEY_MAP_PIN_TYPE_DISPLAY_NAME, new JsonStringParser(KEY_MAP_PIN_TYPE_DISPLAY_NAME));
            putParserHelper("IsGeneric", new JsonBooleanParser("IsGeneric"));
            putParserHelper("IsReviewable", new JsonBooleanParser("IsReviewable"));
            putParserHelper(KEY_MAP_PIN_CATEGORY_ID, new JsonLongParser(KEY_MAP_PIN_CATEGORY_ID));
            putParserHelper("IsAlwaysVisible", new JsonBooleanParser("IsAlwaysVisible"));
            putParserHelper(KEY_MARKER_IMAGE_COLOR, new JsonStringParser(KEY_MARKER_IMAGE_COLOR));
            putParserHelper(KEY_MARKER_IMAGE_URL, new JsonStringParser(KEY_MARKER_IMAGE_URL));
            putParserHelper(KEY_SYMBOL_IMAGE_COLOR, new JsonStringParser(KEY_SYMBOL_IMAGE_COLOR));
            putParserHelper(KEY_SYMBOL_IMAGE_PLACEMENT_X, new JsonLongParser(KEY_SYMBOL_IMAGE_PLACEMENT_X));
            putParserHelper(KEY_SYMBOL_IMAGE_PLACEMENT_Y, new JsonLongParser(KEY_SYMBOL_IMAGE_PLACEMENT_Y));
            putParserHelper(KEY_SYMBOL_IMAGE_URL, new JsonStringParser(KEY_SYMBOL_IMAGE_URL));
            putParserHelper(KEY_START_SORT_TYPE_ID, new JsonLongParser(KEY_START_SORT_TYPE_ID));
            putParserHelper(KEY_SORT_ORDER, new JsonLongParser(KEY_SORT_ORDER));
        }

        /**
         * MasterModelLoader.loadModel builds its WHERE clause from this column name, so it must
         * match the primary key declared in getSqlCreateString.
         */
        @Override
        public String getIdColumnName() {
            return KEY_MAP_PIN_TYPE_ID;
        }

        @Override
        public String getTableName() {
            return "MapPinTypes";
        }

        /**
         * The one name under which MasterModelLoader files this loader in its subpackage map.
         */
        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList("MapPinTypes");
        }

        @Override
        public ModelType getModelType() {
            return ModelType.MAP_PIN_TYPE;
        }

        /**
         * Reads the row the cursor is already on and does not move it; the caller must position it
         * first, as MasterModelLoader.loadModel does with moveToFirst.
         */
        @Override
        public Model loadModel(Cursor cursor) {
            MapPinTypes mapPinType = new MapPinTypes();

            mapPinType.mId = readLong(cursor, KEY_MAP_PIN_TYPE_ID);
            mapPinType.mName = readString(cursor, KEY_MAP_PIN_TYPE_NAME);
            mapPinType.mDisplayName = readString(cursor, KEY_MAP_PIN_TYPE_DISPLAY_NAME);
            mapPinType.mIsGeneric = readBoolean(cursor, "IsGeneric");
            // IsRemoved has a column and is read here, so its value comes from whatever last wrote
            // that column.
            mapPinType.mIsRemoved = readBoolean(cursor, "IsRemoved");
            mapPinType.mIsReviewable = readBoolean(cursor, "IsReviewable");
            mapPinType.mPinCategoryId = readLong(cursor, KEY_MAP_PIN_CATEGORY_ID);
            mapPinType.mIsAlwaysVisible = readBoolean(cursor, "IsAlwaysVisible");
            mapPinType.mMarkerImageColor = readString(cursor, KEY_MARKER_IMAGE_COLOR);
            mapPinType.mMarkerImageUrl = readString(cursor, KEY_MARKER_IMAGE_URL);
            mapPinType.mSymbolImageColor = readString(cursor, KEY_SYMBOL_IMAGE_COLOR);
            mapPinType.mSymbolImagePlacementX = readLong(cursor, KEY_SYMBOL_IMAGE_PLACEMENT_X);
            mapPinType.mSymbolImagePlacementY = readLong(cursor, KEY_SYMBOL_IMAGE_PLACEMENT_Y);
            mapPinType.mSymbolImageUrl = readString(cursor, KEY_SYMBOL_IMAGE_URL);
            // StartSortTypeId and SortOrder are INTEGER columns held in int fields, so they are
            // read with readInt.
            mapPinType.mStartSortTypeId = readInt(cursor, KEY_START_SORT_TYPE_ID);
            mapPinType.mSortOrder = readInt(cursor, KEY_SORT_ORDER);

            return mapPinType;
        }

        @Override
        public String getSqlCreateString() {
            // IF NOT EXISTS makes this a no-op when the table already exists, so columns added to
            // this string do not reach a table created earlier.
            return "CREATE TABLE IF NOT EXISTS " +
                    getTableName() +
                    "(" +
                    KEY_MAP_PIN_TYPE_ID + " INTEGER PRIMARY KEY," +
                    KEY_MAP_PIN_TYPE_NAME + " TEXT," +
                    KEY_MAP_PIN_TYPE_DISPLAY_NAME + " TEXT," +
                    "IsGeneric" +  " BOOLEAN," +
                    "IsRemoved" +  " BOOLEAN," +
                    "IsReviewable" +  " BOOLEAN," +
                    KEY_MAP_PIN_CATEGORY_ID +  " INTEGER," +
                    "IsAlwaysVisible" + " BOOLEAN," +
                    "MapPinTypeImage" +  " TEXT," +
                    KEY_MARKER_IMAGE_COLOR + " TEXT," +
                    KEY_MARKER_IMAGE_URL + " TEXT," +
                    KEY_SYMBOL_IMAGE_COLOR + " TEXT," +
                    KEY_SYMBOL_IMAGE_PLACEMENT_X + " INTEGER," +
                    KEY_SYMBOL_IMAGE_PLACEMENT_Y + " INTEGER," +
                    KEY_SYMBOL_IMAGE_URL + " TEXT," +
                    KEY_START_SORT_TYPE_ID + " INTEGER," +
                    KEY_SORT_ORDER + " INTEGER" +
                    ")";
        }

        /**
         * No table hash map is supplied for this model; callers get null.
         */
        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }
    }
}
