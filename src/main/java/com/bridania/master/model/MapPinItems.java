/*
 * Maps one row of the MapPinItem table, a menu item at a map pin, to a model object. The shared
 * LOADER registers JSON parsers for the feed columns, creates the table and builds MapPinItems
 * from cursor rows in loadModel. It also runs the MIN and MAX price queries, whose results
 * getPriceRange turns into display text. Feed columns and the user's local mark and dirty columns
 * share one row, so an item and the user's state for it are always read together.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;

/**
 * One item sold at a map pin (a vendor's menu item). The user's own marks (on my menu, tried) are
 * kept in the same row and copied to the user database by MapPinItemSaved; reviews are counted in
 * NumberOfReviews and summed in MapPinItemAverageRating by ReviewFetcher.
 */
public class MapPinItems extends Model {

    public static final String KEY_TABLE_NAME = "MapPinItem";
    public static final String KEY_MAP_PIN_ITEM_ID = "MapPinItemId";
    public static final String KEY_MAP_PIN_ID = "MapPinId";
    public static final String KEY_TITLE = "MapPinItemTitle";
    public static final String KEY_DESCRIPTION = "MapPinItemDescription";
    public static final String KEY_IMAGE_URL = "MapPinItemImageUrl";
    public static final String KEY_PRICE = "Price";
    public static final String KEY_SORT_ORDER = "SortOrder";
    public static final String KEY_NUMBER_OF_REVIEWS = "NumberOfReviews";
    public static final String KEY_AVERAGE_RATING = "MapPinItemAverageRating";
    public static final String KEY_IS_USER_MENU = "IsUserMenu";
    public static final String KEY_IS_USER_TRIED = "IsUserTried";
    public static final String KEY_TRIED_TIME = "TriedTime";
    public static final String KEY_IS_DIRTY = "IsDirty";

    /**
     * Single shared loader; MapPinItems has only a private constructor, so rows become objects
     * through this loader's loadModel.
     */
    public static final MapPinItemsLoader LOADER = new MapPinItemsLoader();

    public long mId;
    public long mMapPinId;
    public String mTitle;
    public String mDescription;
    public String mImageUrl;
    public double mPrice;
    public long mSortOrder;
    public long mNumberOfReviews;
    /**
     * Filled from the MapPinItemAverageRating column, which the table stores as INTEGER and the
     * parser reads as a long.
     */
    public long mRatingTotal;
    public boolean mIsUserMenu;
    public boolean mIsUserTried;
    public long mTriedTime;
    /**
     * True only when the stored IsDirty value is exactly 1;
     * ModelQueries.getMenuTriedOrDirtyMapPinItemIds selects rows by this flag.
     */
    public boolean mIsDirty;

    /**
     * Private, so only this class and its nested loader can create an item.
     */
    private MapPinItems() {
    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.MAP_PIN_ITEM;
    }

    public long getMapPinId() {
        return mMapPinId;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean getDirty() {
        return mIsDirty;
    }

    public boolean getUserMenu() {
        return mIsUserMenu;
    }

    public boolean getUserTried() {
        return mIsUserTried;
    }

    public long getTriedTime() {
        return mTriedTime;
    }

    /**
     * Shows a price span, for example 5 and 12.5 give "$5 - $12.50", and equal prices give "$5".
     * Without a currency symbol the same values give "5 - 12.50". A span with no price above 0
     * gives "".
     */
    public static String getPriceRange(double priceFrom, double priceTo, boolean withCurrencySymbol) {
        // For example 0 and 0, which loadPriceFrom and loadPriceTo give for a pin without priced
        // items, yield "".
        if (priceFrom <= 0 && priceTo <= 0) {
            return "";
        }

        String symbol = withCurrencySymbol ? "$" : "";
        String from = symbol + formatPrice(priceFrom);
        // An upper end equal to or below the lower end collapses to one price, so 8 and 5 give
        // "$8" rather than a reversed span.
        if (priceTo <= priceFrom) {
            return from;
        }

        return from + " - " + symbol + formatPrice(priceTo);
    }

    /**
     * Whole amounts without decimals, others with two, for example 5 gives "5" and 4.5 gives
     * "4.50".
     */
    private static String formatPrice(double price) {
        // Math.rint returns the nearest whole number, so the equality holds only for whole values.
        // The long cast then prints them without ".0": 12.0 gives "12", where String.valueOf(12.0)
        // would give "12.0".
        if (price == Math.rint(price)) {
            return String.valueOf((long) price);
        }
        // Locale.US fixes the decimal point, so the text is "4.50" even where the device locale
        // uses a comma.
        return String.format(Locale.US, "%.2f", price);
    }

    public static class MapPinItemsLoader extends ModelLoader {

        private MapPinItemsLoader() {
            // Each parser is keyed by the same field name as its column. IsUserMenu, IsUserTried,
            // TriedTime and IsDirty get no parser, since they hold local state.
            putParserHelper(KEY_MAP_PIN_ITEM_ID, new JsonLongParser(KEY_MAP_PIN_ITEM_ID));
            putParserHelper(KEY_MAP_PIN_ID, new JsonLongParser(KEY_MAP_PIN_ID));
            putParserHelper(KEY_TITLE, new JsonStringParser(KEY_TITLE));
            putParserHelper(KEY_DESCRIPTION, new JsonStringParser(KEY_DESCRIPTION));
            putParserHelper(KEY_IMAGE_URL, new JsonStringParser(KEY_IMAGE_URL));
            putParserHelper(KEY_PRICE, new JsonDoubleParser(KEY_PRICE));
            putParserHelper(KEY_SORT_ORDER, new JsonLongParser(KEY_SORT_ORDER));
            putParserHelper(KEY_NUMBER_OF_REVIEWS, new JsonLongParser(KEY_NUMBER_OF_REVIEWS));
            putParserHelper(KEY_AVERAGE_RATING, new JsonLongParser(KEY_AVERAGE_RATING));
        }

        @Override
        public String getSqlCreateString() {
            // IF NOT EXISTS lets the statement run again without failing once the table exists.
            // MapPinItemId is INTEGER PRIMARY KEY, so in SQLite it is the unique rowid. The
            // boolean marks are INTEGER columns that loadModel compares with 1.
            return "CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME + "(" +
                    KEY_MAP_PIN_ITEM_ID + " INTEGER PRIMARY KEY," +
                    KEY_MAP_PIN_ID + " INTEGER," +
                    KEY_TITLE + " TEXT," +
                    KEY_DESCRIPTION + " TEXT," +
                    KEY_IMAGE_URL + " TEXT," +
                    KEY_PRICE + " REAL," +
                    KEY_SORT_ORDER + " INTEGER," +
                    KEY_NUMBER_OF_REVIEWS + " INTEGER," +
                    KEY_AVERAGE_RATING + " INTEGER," +
                    KEY_IS_USER_MENU + " INTEGER," +
                    KEY_IS_USER_TRIED + " INTEGER," +
                    KEY_TRIED_TIME + " INTEGER," +
                    KEY_IS_DIRTY + " INTEGER" +
                    ")";
        }

        @Override
        public String getTableName() {
            return KEY_TABLE_NAME;
        }

        @Override
        public String getIdColumnName() {
            return KEY_MAP_PIN_ITEM_ID;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList(KEY_TABLE_NAME);
        }

        @Override
        public Model loadModel(Cursor cursor) {
            // Columns are read by name, so a SELECT * row works whatever the column order.
            MapPinItems item = new MapPinItems();
            item.mId = readLong(cursor, KEY_MAP_PIN_ITEM_ID);
            item.mMapPinId = readLong(cursor, KEY_MAP_PIN_ID);
            item.mTitle = readString(cursor, KEY_TITLE);
            item.mDescription = readString(cursor, KEY_DESCRIPTION);
            item.mImageUrl = readString(cursor, KEY_IMAGE_URL);
            item.mPrice = readDouble(cursor, KEY_PRICE);
            item.mSortOrder = readLong(cursor, KEY_SORT_ORDER);
            item.mNumberOfReviews = readLong(cursor, KEY_NUMBER_OF_REVIEWS);
            item.mRatingTotal = readLong(cursor, KEY_AVERAGE_RATING);
            // The user's marks are never in the feed, so they are NULL until set and read as 0.
            item.mIsUserMenu = readInt(cursor, KEY_IS_USER_MENU) == 1;
            item.mIsUserTried = readInt(cursor, KEY_IS_USER_TRIED) == 1;
            item.mTriedTime = readLong(cursor, KEY_TRIED_TIME);
            item.mIsDirty = readInt(cursor, KEY_IS_DIRTY) == 1;
            return item;
        }

        /**
         * Lowest item price of the map pin, 0 when it has no priced items.
         */
        public double loadPriceFrom(long mapPinId) {
            return loadPrice("MIN", mapPinId);
        }

        /**
         * Highest item price of the map pin, 0 when it has no priced items.
         */
        public double loadPriceTo(long mapPinId) {
            return loadPrice("MAX", mapPinId);
        }

        /**
         * aggregate is concatenated, not bound, because a function name cannot be a parameter;
         * only the fixed "MIN" and "MAX" reach it. Price > 0 keeps items priced at 0 or below out
         * of both ends, so a menu of 0, 4 and 9 gives 4 and 9.
         */
        private double loadPrice(String aggregate, long mapPinId) {
            Database db = DatabaseFactory.getAppDatabase();
            Cursor cursor = db.rawQuery("SELECT " + aggregate + "(" + KEY_PRICE + ") FROM " + KEY_TABLE_NAME +
                    " WHERE " + KEY_MAP_PIN_ID + "=? AND " + KEY_PRICE + " > 0", new String[]{String.valueOf(mapPinId)});
            try {
                // Without GROUP BY an aggregate returns one row even when no item matches, holding
                // NULL; the 0 fallback covers only a cursor with no row. The finally closes the
                // cursor even if getDouble throws.
                return cursor.moveToFirst() ? cursor.getDouble(0) : 0;
            } finally {
                cursor.close();
            }
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        @Override
        public ModelType getModelType() {
            return ModelType.MAP_PIN_ITEM;
        }
    }
}
