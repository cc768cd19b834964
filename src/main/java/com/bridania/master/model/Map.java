/*
 * Carries one map record between three forms: a Map object with public fields and accessors, a row
 * in the SQLite table named by KEY_TABLE_NAME, and JSON keyed by the same KEY_ strings.
 * getContentValues turns an object into column values for writing. MapLoader registers one JSON
 * parser per key, supplies the CREATE TABLE statement and rebuilds a Map from a Cursor row in
 * loadModel. Each column name, JSON key and ContentValues key is the same string, so adding a
 * field means changing the field, getContentValues, the parser list, the CREATE string and
 * loadModel together.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

/**
 * Inside this package the simple name Map means this class, so any use of java.util.Map here must
 * be fully qualified; the loader's return types use HashMap instead.
 */
public class Map extends Model {

    /**
     * Each KEY_ string is at once the SQLite column name, the JSON key and the ContentValues key,
     * so renaming one changes all three and the new name no longer matches a column already
     * created under the old one.
     */
    public static final String KEY_MAP_ID = "MapId";
    public static final String KEY_DISPLAY_NAME = "DisplayName";
    public static final String KEY_MAP_TYPE = "MapType";
    public static final String KEY_INITIAL_ZOOM = "InitialZoom";
    public static final String KEY_ASSET_URL = "AssetUrl";
    public static final String KEY_STYLE_URL = "StyleUrl";
    public static final String KEY_MAP_ASSET_UPDATED_AT = "MapAssetUpdatedAt";
    public static final String KEY_NE_LAT = "NELat";
    public static final String KEY_NE_LON = "NELon";
    public static final String KEY_SW_LAT = "SWLat";
    public static final String KEY_SW_LON = "SWLon";
    public static final String KEY_IMAGE_URL = "ImageUrl";
    public static final String KEY_KML_URL = "KmlUrl";
    public static final String KEY_IS_RESTRICTED = "IsRestricted";
    public static final String KEY_SEARCH_ENABLED = "SearchEnabled";
    public static final String KEY_DIRECTIONS_ENABLED = "DirectionsEnabled";
    public static final String KEY_LOCATION_SHARING_ENABLED = "LocationSharingEnabled";
    public static final String KEY_USER_LOCATION_ENABLED = "UserLocationEnabled";
    public static final String KEY_FILTERS_ENABLED = "FiltersEnabled";
    public static final String KEY_DEEP_LINK_URI = "DeepLinkUri";
    public static final String KEY_PARENT_MAP_ID = "ParentMapId";
    public static final String KEY_SORT_ORDER = "SortOrder";
    public static final String KEY_MAX_ZOOM = "MaxZoom";
    public static final String KEY_MIN_ZOOM = "MinZoom";
    public static final String KEY_NAVIGATION_APP = "NavigationApp";
    /**
     * The value is spelled MapBackGroundColor, with a capital G, and that exact spelling is the
     * column and JSON key even though the constant's name differs.
     */
    public static final String KEY_MAP_BACKGROUND_COLOR = "MapBackGroundColor";
    public static final String KEY_SAVED_PIN_CATEGORY_ID = "SavedPinCategoryId";
    public static final String KEY_IS_REMOVED = "IsRemoved";
    /**
     * Unlike its neighbours this is the table name, not a column; getTableName,
     * getSupportedSubpackages and the CREATE string all read it.
     */
    public static final String KEY_TABLE_NAME = "Maps";
    public static final String KEY_MIN_GROUP_SIZE = "MinGroupSize";

    /**
     * String values for the map type; nothing in this class compares mMapType against them, so any
     * string read from the cursor is kept as it is.
     */
    public static final String BASIC_MAP = "basic";
    public static final String PARKING_MAP = "parking";
    public static final String GPS_MAP = "gps";
    public static final String MULTI_LEVEL_MAP = "multi_level";
    public static final String DEEP_LINK_MAP = "deeplink";

    /**
     * MapLoader's constructor is private, so in the shown code this field is the only place a
     * loader is built, and its parser table is filled once, when Map is first initialised.
     */
    public static final ModelLoader LOADER = new MapLoader();

    /**
     * The fields are public as well as having getters and setters, so code can bypass the setters;
     * no setter validates, so any value, including a null string, is stored as given.
     */
    public long mMapId;
    public String mDisplayName;
    public String mMapType;
    public String mAssetUrl;
    public String mStyleUrl;
    public long mUpdatedAt;
    public String mKmlUrl;
    public String mImageUrl;
    public String mDeepLinkUri;
    public String mNavigationApp;
    public String mMapBackgroundColor;
    public int mSortOrder;
    public int mInitialZoom;
    public int mMaxZoom;
    public int mMinZoom;
    public int mMinGroupSize;
    /**
     * South-west and north-east corners, as the setter parameter names call them; they are stored
     * separately and nothing here checks how one corner lies relative to the other.
     */
    public double mSWLat;
    public double mSWLon;
    public double mNELat;
    public double mNELon;
    public long mParentMapId;
    public long mSavedPinCategoryId;
    public boolean mIsRestricted;
    public boolean mSearchEnabled;
    public boolean mDirectionsEnabled;
    public boolean mLocationSharingEnabled;
    public boolean mUserLocationEnabled;
    public boolean mFiltersEnabled;
    public boolean mIsRemoved;

    /**
     * Leaves every field at its Java default: ids and numbers 0, strings null, flags false;
     * loadModel then fills the fields one by one through the setters.
     */
    public Map() {
        // no-op
    }

    public String getAssetUrl() {
        return mAssetUrl;
    }

    /**
     * Builds one entry per column, 29 in all, matching the 29 columns in getSqlCreateString, so
     * the result can go straight to an insert or update on the table. Null strings are put as null
     * values. The flags go in as Boolean objects, which SQLite keeps in the INTEGER columns as 1
     * or 0; for example mIsRestricted true becomes 1 under IsRestricted.
     */
    public ContentValues getContentValues() {
        final ContentValues values = new ContentValues();
        // The id is written too, so an insert uses mMapId as the INTEGER PRIMARY KEY rather than
        // letting SQLite choose one; a Map whose id was never set is written with id 0.
        values.put(KEY_MAP_ID, mMapId);
        values.put(KEY_DISPLAY_NAME, mDisplayName);
        values.put(KEY_MAP_TYPE, mMapType);
        values.put(KEY_INITIAL_ZOOM, mInitialZoom);
        values.put(KEY_MAX_ZOOM, mMaxZoom);
        values.put(KEY_MIN_ZOOM, mMinZoom);
        values.put(KEY_ASSET_URL, mAssetUrl);
        values.put(KEY_STYLE_URL, mStyleUrl);
        // The column is MapAssetUpdatedAt, while the field, getter and setter say only UpdatedAt.
        values.put(KEY_MAP_ASSET_UPDATED_AT, mUpdatedAt);
        values.put(KEY_NE_LAT, mNELat);
        values.put(KEY_NE_LON, mNELon);
        values.put(KEY_SW_LAT, mSWLat);
        values.put(KEY_SW_LON, mSWLon);
        values.put(KEY_KML_URL, mKmlUrl);
        values.put(KEY_IMAGE_URL, mImageUrl);
        values.put(KEY_IS_RESTRICTED, mIsRestricted);
        values.put(KEY_SEARCH_ENABLED, mSearchEnabled);
        values.put(KEY_USER_LOCATION_ENABLED, mUserLocationEnabled);
        values.put(KEY_DIRECTIONS_ENABLED, mDirectionsEnabled);
        values.put(KEY_LOCATION_SHARING_ENABLED, mLocationSharingEnabled);
        values.put(KEY_FILTERS_ENABLED, mFiltersEnabled);
        values.put(KEY_DEEP_LINK_URI, mDeepLinkUri);
        values.put(KEY_PARENT_MAP_ID, mParentMapId);
        values.put(KEY_SORT_ORDER, mSortOrder);
        values.put(KEY_NAVIGATION_APP, mNavigationApp);
        values.put(KEY_SAVED_PIN_CATEGORY_ID, mSavedPinCategoryId);
        values.put(KEY_MAP_BACKGROUND_COLOR, mMapBackgroundColor);
        values.put(KEY_MIN_GROUP_SIZE, mMinGroupSize);
        values.put(KEY_IS_REMOVED, mIsRemoved);
        return values;
    }

    public String getDeepLinkUri() {
        return mDeepLinkUri;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    /**
     * The Model id of a map is its MapId value, the same one getContentValues writes and loadModel
     * reads back.
     */
    @Override
    public long getId() {
        return mMapId;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public int getInitialZoom() {
        return mInitialZoom;
    }

    public String getKmlUrl() {
        return mKmlUrl;
    }

    public String getMapBackgroundColor() {
        return mMapBackgroundColor;
    }

    public String getMapType() {
        return mMapType;
    }

    public int getMaxZoom() {
        return mMaxZoom;
    }

    public int getMinGroupSize() {
        return mMinGroupSize;
    }

    public int getMinZoom() {
        return mMinZoom;
    }

    /**
     * Map and MapLoader both report ModelType.MAP, which keeps an instance and its loader paired.
     */
    @Override
    public ModelType getModelType() {
        return ModelType.MAP;
    }

    public double getNELat() {
        return mNELat;
    }

    public double getNELon() {
        return mNELon;
    }

    public String getNavigationApp() {
        return mNavigationApp;
    }

    public long getParentMapId() {
        return mParentMapId;
    }

    public double getSWLat() {
        return mSWLat;
    }

    public double getSWLon() {
        return mSWLon;
    }

    public long getSavedPinCategoryId() {
        return mSavedPinCategoryId;
    }

    public int getSortOrder() {
        return mSortOrder;
    }

    public String getStyleUrl() {
        return mStyleUrl;
    }

    public long getUpdatedAt() {
        return mUpdatedAt;
    }

    public boolean isDirectionsEnabled() {
        return mDirectionsEnabled;
    }

    public boolean isFiltersEnabled() {
        return mFiltersEnabled;
    }

    public boolean isLocationSharingEnabled() {
        return mLocationSharingEnabled;
    }

    public boolean isRemoved() {
        return mIsRemoved;
    }

    public boolean isRestricted() {
        return mIsRestricted;
    }

    public boolean isSearchEnabled() {
        return mSearchEnabled;
    }

    public boolean isUserLocationEnabled() {
        return mUserLocationEnabled;
    }

    public void setAssetUrl(final String assetUrl) {
        mAssetUrl = assetUrl;
    }

    public void setDeepLinkUri(final String url) {
        mDeepLinkUri = url;
    }

    public void setDirectionsEnabled(boolean enabled) {
        mDirectionsEnabled = enabled;
    }

    public void setDisplayName(final String displayName) {
        mDisplayName = displayName;
    }

    public void setFiltersEnabled(boolean enabled) {
        mFiltersEnabled = enabled;
    }

    /**
     * Sets the value getId returns and getContentValues writes under MapId.
     */
    public void setId(final long mapId) {
        mMapId = mapId;
    }

    public void setImageUrl(final String imageUrl) {
        mImageUrl = imageUrl;
    }

    public void setInitialZoom(int initialZoom) {
        mInitialZoom = initialZoom;
    }

    public void setIsRemoved(final boolean isRemoved) {
        mIsRemoved = isRemoved;
    }

    public void setIsRestricted(boolean isRestricted) {
        mIsRestricted = isRestricted;
    }

    public void setKmlUrl(final String kmlUrl) {
        mKmlUrl = kmlUrl;
    }

    public void setLocationSharingEnabled(boolean enabled) {
        mLocationSharingEnabled = enabled;
    }

    public void setMapBackgroundColor(final String color) {
        mMapBackgroundColor = color;
    }

    public void setMapType(final String mapType) {
        mMapType = mapType;
    }

    public void setMaxZoom(final int maxZoom) {
        mMaxZoom = maxZoom;
    }

    public void setMinGroupSize(final int minGroupSize) {
        mMinGroupSize = minGroupSize;
    }

    public void setMinZoom(int minZoom) {
        mMinZoom = minZoom;
    }

    public void setNELat(double northEastLatitude) {
        mNELat = northEastLatitude;
    }

    public void setNELon(double northEastLongitude) {
        mNELon = northEastLongitude;
    }

    public void setNavigationApp(final String navigationApp) {
        mNavigationApp = navigationApp;
    }

    public void setParentMapId(final long parentMapId) {
        mParentMapId = parentMapId;
    }

    public void setSWLat(double southWestLatitude) {
        mSWLat = southWestLatitude;
    }

    public void setSWLon(double southWestLongitude) {
        mSWLon = southWestLongitude;
    }

    public void setSavedPinCategoryId(final long id) {
        mSavedPinCategoryId = id;
    }

    public void setSearchEnabled(boolean searchEnabled) {
        mSearchEnabled = searchEnabled;
    }

    public void setSortOrder(final int sortOrder) {
        mSortOrder = sortOrder;
    }

    public void setStyleUrl(final String styleUrl) {
        mStyleUrl = styleUrl;
    }

    public void setUpdatedAt(final long updatedAt) {
        mUpdatedAt = updatedAt;
    }

    public void setUserLocationEnabled(boolean enabled) {
        mUserLocationEnabled = enabled;
    }

    /**
     * Answers for the Maps table: its id column, model type, CREATE statement and how a Map is
     * read back from a row.
     */
    public static class MapLoader extends ModelLoader {

        /**
         * Registers one parser per KEY_ string, each built with that same key, 29 in all and
         * matching the columns. The parser class chosen per key fixes how the JSON value is read,
         * for example JsonBooleanParser for the flag keys and JsonLongParser for MapId,
         * ParentMapId, SavedPinCategoryId and MapAssetUpdatedAt.
         */
        private MapLoader() {
            putParserHelper(KEY_MAP_ID,
                    new JsonLongParser(KEY_MAP_ID));
            putParserHelper(KEY_DISPLAY_NAME,
                    new JsonStringParser(KEY_DISPLAY_NAME));
            putParserHelper(KEY_MAP_TYPE,
                    new JsonStringParser(KEY_MAP_TYPE));
            putParserHelper(KEY_INITIAL_ZOOM,
                    new JsonDoubleParser(KEY_INITIAL_ZOOM));
            putParserHelper(KEY_MIN_ZOOM,
                    new JsonDoubleParser(KEY_MIN_ZOOM));
            putParserHelper(KEY_MAX_ZOOM,
                    new JsonDoubleParser(KEY_MAX_ZOOM));
            putParserHelper(KEY_ASSET_URL,
                    new JsonStringParser(KEY_ASSET_URL));
            putParserHelper(KEY_STYLE_URL,
                    new JsonStringParser(KEY_STYLE_URL));
            putParserHelper(KEY_MAP_ASSET_UPDATED_AT,
                    new JsonLongParser(KEY_MAP_ASSET_UPDATED_AT));
            putParserHelper(KEY_NE_LAT,
                    new JsonDoubleParser(KEY_NE_LAT));
            putParserHelper(KEY_NE_LON,
                    new JsonDoubleParser(KEY_NE_LON));
            putParserHelper(KEY_SW_LAT,
                    new JsonDoubleParser(KEY_SW_LAT));
            putParserHelper(KEY_SW_LON,
                    new JsonDoubleParser(KEY_SW_LON));
            putParserHelper(KEY_IMAGE_URL,
                    new JsonStringParser(KEY_IMAGE_URL));
            putParserHelper(KEY_KML_URL,
                    new JsonStringParser(KEY_KML_URL));
            putParserHelper(KEY_IS_RESTRICTED,
                    new JsonBooleanParser(KEY_IS_RESTRICTED));
            putParserHelper(KEY_SEARCH_ENABLED,
                    new JsonBooleanParser(KEY_SEARCH_ENABLED));
            putParserHelper(KEY_USER_LOCATION_ENABLED,
                    new JsonBooleanParser(KEY_USER_LOCATION_ENABLED));
            putParserHelper(KEY_DIRECTIONS_ENABLED,
                    new JsonBooleanParser(KEY_DIRECTIONS_ENABLED));
            putParserHelper(KEY_LOCATION_SHARING_ENABLED,
                    new JsonBooleanParser(KEY_LOCATION_SHARING_ENABLED));
            putParserHelper(KEY_FILTERS_ENABLED,
                    new JsonBooleanParser(KEY_FILTERS_ENABLED));
            putParserHelper(KEY_DEEP_LINK_URI,
                    new JsonStringParser(KEY_DEEP_LINK_URI));
            putParserHelper(KEY_PARENT_MAP_ID,
                    new JsonLongParser(KEY_PARENT_MAP_ID));
            putParserHelper(KEY_SORT_ORDER,
                    new JsonLongParser(KEY_SORT_ORDER));
            putParserHelper(KEY_NAVIGATION_APP,
                    new JsonStringParser(KEY_NAVIGATION_APP));
            putParserHelper(KEY_SAVED_PIN_CATEGORY_ID,
                    new JsonLongParser(KEY_SAVED_PIN_CATEGORY_ID));
            putParserHelper(KEY_MAP_BACKGROUND_COLOR,
                    new JsonStringParser(KEY_MAP_BACKGROUND_COLOR));
            putParserHelper(KEY_MIN_GROUP_SIZE,
                    new JsonLongParser(KEY_MIN_GROUP_SIZE));
            putParserHelper(KEY_IS_REMOVED,
                    new JsonBooleanParser(KEY_IS_REMOVED));
        }

        /**
         * MapId is the column the loader treats as each row's identity, the same column declared
         * INTEGER PRIMARY KEY below.
         */
        @Override
        public String getIdColumnName() {
            return KEY_MAP_ID;
        }

        @Override
        public ModelType getModelType() {
            return ModelType.MAP;
        }

        /**
         * Declares all 29 columns with SQLite storage types: INTEGER for ids, counts, zooms,
         * timestamps and flags, REAL for the four corner coordinates, TEXT for names, types and
         * URLs. Because of IF NOT EXISTS the statement does nothing once the table exists, so a
         * column added here later is not added to a table created earlier.
         */
        @Override
        public String getSqlCreateString() {
            // INTEGER PRIMARY KEY makes MapId the rowid alias in SQLite, so two rows cannot share
            // a map id. The column order here need not follow getContentValues, since values are
            // matched by column name.
            return "CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME + "("
                    + KEY_MAP_ID + " INTEGER PRIMARY KEY,"
                    + KEY_DISPLAY_NAME + " TEXT,"
                    + KEY_MAP_TYPE + " TEXT,"
                    + KEY_INITIAL_ZOOM + " INTEGER,"
                    + KEY_MIN_ZOOM + " INTEGER,"
                    + KEY_MAX_ZOOM + " INTEGER,"
                    + KEY_ASSET_URL + " TEXT,"
                    + KEY_STYLE_URL + " TEXT,"
                    + KEY_MAP_ASSET_UPDATED_AT + " INTEGER,"
                    + KEY_NE_LAT + " REAL,"
                    + KEY_NE_LON + " REAL,"
                    + KEY_SW_LAT + " REAL,"
                    + KEY_SW_LON + " REAL,"
                    + KEY_KML_URL + " TEXT,"
                    + KEY_IMAGE_URL + " TEXT,"
                    + KEY_IS_RESTRICTED + " INTEGER,"
                    + KEY_SEARCH_ENABLED + " INTEGER,"
                    + KEY_USER_LOCATION_ENABLED + " INTEGER,"
                    + KEY_DIRECTIONS_ENABLED + " INTEGER,"
                    + KEY_LOCATION_SHARING_ENABLED + " INTEGER,"
                    + KEY_FILTERS_ENABLED + " INTEGER,"
                    + KEY_DEEP_LINK_URI + " TEXT,"
                    + KEY_PARENT_MAP_ID + " INTEGER,"
                    + KEY_SORT_ORDER + " INTEGER,"
                    + KEY_NAVIGATION_APP + " TEXT,"
                    + KEY_SAVED_PIN_CATEGORY_ID + " INTEGER,"
                    + KEY_MAP_BACKGROUND_COLOR + " TEXT,"
                    + KEY_IS_REMOVED + " INTEGER,"
                    + KEY_MIN_GROUP_SIZE + " INTEGER"
                    + ")";
        }

        @Override
        public String getTableName() {
            return KEY_TABLE_NAME;
        }

        /**
         * Returns a one-element list that holds only the table name, Maps.
         */
        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList(new String[]{KEY_TABLE_NAME});
        }

        /**
         * Returns null, so this loader hands out no table map and a caller must check for null
         * before using the result.
         */
        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        /**
         * Rebuilds a Map from the cursor's current row with one read per column, each by column
         * name, so the cursor must already sit on a row and its projection must include every
         * column named here.
         */
        @Override
        public Model loadModel(final Cursor cursor) {
            // A fresh instance per call, so each row yields its own object and no state is shared
            // between loaded maps.
            Map map = new Map();
            // MapId, ParentMapId, SavedPinCategoryId and MapAssetUpdatedAt are read as long, while
            // the zooms, SortOrder and MinGroupSize are read as int to match their int fields.
            map.setId(readLong(cursor, KEY_MAP_ID));
            map.setDisplayName(readString(cursor, KEY_DISPLAY_NAME));
            map.setMapType(readString(cursor, KEY_MAP_TYPE));
            map.setInitialZoom(readInt(cursor, KEY_INITIAL_ZOOM));
            map.setMaxZoom(readInt(cursor, KEY_MAX_ZOOM));
            map.setMinZoom(readInt(cursor, KEY_MIN_ZOOM));
            map.setAssetUrl(readString(cursor, KEY_ASSET_URL));
            map.setStyleUrl(readString(cursor, KEY_STYLE_URL));
            map.setUpdatedAt(readLong(cursor, KEY_MAP_ASSET_UPDATED_AT));
            map.setNELat(readDouble(cursor, KEY_NE_LAT));
            map.setNELon(readDouble(cursor, KEY_NE_LON));
            map.setSWLat(readDouble(cursor, KEY_SW_LAT));
            map.setSWLon(readDouble(cursor, KEY_SW_LON));
            map.setKmlUrl(readString(cursor, KEY_KML_URL));
            map.setImageUrl(readString(cursor, KEY_IMAGE_URL));
            // The flags are read from the INTEGER columns that getContentValues filled from
            // Boolean values.
            map.setIsRestricted(readBoolean(cursor, KEY_IS_RESTRICTED));
            map.setSearchEnabled(readBoolean(cursor, KEY_SEARCH_ENABLED));
            map.setUserLocationEnabled(readBoolean(cursor, KEY_USER_LOCATION_ENABLED));
            map.setDirectionsEnabled(readBoolean(cursor, KEY_DIRECTIONS_ENABLED));
            map.setLocationSharingEnabled(readBoolean(cursor, KEY_LOCATION_SHARING_ENABLED));
            map.setFiltersEnabled(readBoolean(cursor, KEY_FILTERS_ENABLED));
            map.setDeepLinkUri(readString(cursor, KEY_DEEP_LINK_URI));
            map.setParentMapId(readLong(cursor, KEY_PARENT_MAP_ID));
            map.setSortOrder(readInt(cursor, KEY_SORT_ORDER));
            map.setNavigationApp(readString(cursor, KEY_NAVIGATION_APP));
            map.setSavedPinCategoryId(readLong(cursor, KEY_SAVED_PIN_CATEGORY_ID));
            map.setMapBackgroundColor(readString(cursor, KEY_MAP_BACKGROUND_COLOR));
            map.setMinGroupSize(readInt(cursor, KEY_MIN_GROUP_SIZE));
            // IsRemoved is read back like the other flags; loadModel does not skip rows that have
            // it set.
            map.setIsRemoved(readBoolean(cursor, KEY_IS_REMOVED));
            // Declared as Model, but the object this loader returns is always a Map, so a caller
            // may cast it to reach the map fields.
            return map;
        }
    }

}
