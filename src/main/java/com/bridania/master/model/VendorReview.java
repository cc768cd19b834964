/*
 * Represents one review of a vendor's menu item and exposes its rating, title, text and time
 * through ReviewModel. VendorReviewLoader maps feed fields onto the VendorReviews table, and
 * loadModel turns a row back into an instance. The table has one column, IsDirty, that the parser
 * map does not list, so it is created and read back here but never parsed from the feed by this
 * loader.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

/**
 * One downloaded review of a vendor's menu item. ReviewFetcher replaces the whole VendorReviews
 * table with the reviews it downloads; rows are inserted without an id, so ReviewId is assigned by
 * SQLite.
 */
public class VendorReview extends Model implements ReviewModel {

    public static final String KEY_TABLE_NAME = "VendorReviews";
    public static final String KEY_REVIEW_ID = "ReviewId";
    public static final String KEY_VENDOR_ID = "VendorId";
    public static final String KEY_MENU_ITEM_ID = "MenuItemId";
    public static final String KEY_REVIEW_DATE_TIME = "ReviewDateTime";
    public static final String KEY_RATING = "Rating";
    public static final String KEY_TITLE = "Title";
    public static final String KEY_REVIEW_TEXT = "ReviewText";
    public static final String KEY_IS_DIRTY = "IsDirty";

    /**
     * Declared as ModelLoader, so only the base loader methods are reachable through this field.
     */
    public static final ModelLoader LOADER = new VendorReviewLoader();

    public long mId;
    public long mVendorId;
    public long mMenuItemId;
    public long mReviewDateTime;
    public int mRating;
    public String mTitle;
    public String mReviewText;
    /**
     * Set only by loadModel from the IsDirty column.
     */
    public boolean mIsDirty;

    private VendorReview() {
    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.VENDOR_REVIEW;
    }

    @Override
    public int getRating() {
        return mRating;
    }

    @Override
    public String getReviewTitle() {
        return mTitle;
    }

    @Override
    public String getReviewText() {
        return mReviewText;
    }

    @Override
    public long getReviewDateTime() {
        return mReviewDateTime;
    }

    public static class VendorReviewLoader extends ModelLoader {

        private VendorReviewLoader() {
            putParserHelper(KEY_REVIEW_ID, new JsonLongParser(KEY_REVIEW_ID));
            putParserHelper(KEY_VENDOR_ID, new JsonLongParser(KEY_VENDOR_ID));
            putParserHelper(KEY_MENU_ITEM_ID, new JsonLongParser(KEY_MENU_ITEM_ID));
            putParserHelper(KEY_REVIEW_DATE_TIME, new JsonLongParser(KEY_REVIEW_DATE_TIME));
            // Rating gets a long parser; its column is INTEGER and loadModel reads it back with
            // readInt.
            putParserHelper(KEY_RATING, new JsonLongParser(KEY_RATING));
            putParserHelper(KEY_TITLE, new JsonStringParser(KEY_TITLE));
            putParserHelper(KEY_REVIEW_TEXT, new JsonStringParser(KEY_REVIEW_TEXT));
        }

        @Override
        public String getSqlCreateString() {
            // ReviewId is INTEGER PRIMARY KEY and so an alias of the rowid; ReviewDateTime is kept
            // as a plain integer.
            return "CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME + "(" +
                    KEY_REVIEW_ID + " INTEGER PRIMARY KEY," +
                    KEY_VENDOR_ID + " INTEGER," +
                    KEY_MENU_ITEM_ID + " INTEGER," +
                    KEY_REVIEW_DATE_TIME + " INTEGER," +
                    KEY_RATING + " INTEGER," +
                    KEY_TITLE + " TEXT," +
                    KEY_REVIEW_TEXT + " TEXT," +
                    KEY_IS_DIRTY + " INTEGER" +
                    ")";
        }

        @Override
        public String getTableName() {
            return KEY_TABLE_NAME;
        }

        @Override
        public String getIdColumnName() {
            return KEY_REVIEW_ID;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList(KEY_TABLE_NAME);
        }

        @Override
        public Model loadModel(Cursor cursor) {
            VendorReview review = new VendorReview();
            review.mId = readLong(cursor, KEY_REVIEW_ID);
            review.mVendorId = readLong(cursor, KEY_VENDOR_ID);
            review.mMenuItemId = readLong(cursor, KEY_MENU_ITEM_ID);
            review.mReviewDateTime = readLong(cursor, KEY_REVIEW_DATE_TIME);
            review.mRating = readInt(cursor, KEY_RATING);
            review.mTitle = readString(cursor, KEY_TITLE);
            review.mReviewText = readString(cursor, KEY_REVIEW_TEXT);
            // Only a stored 1 counts as dirty; 0 or any other number gives false.
            review.mIsDirty = readInt(cursor, KEY_IS_DIRTY) == 1;
            return review;
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        @Override
        public ModelType getModelType() {
            return ModelType.VENDOR_REVIEW;
        }
    }
}
