/*
 * Moves a news item between three forms: JSON read by the parsers NewsLoader registers, a row of
 * the News table read back by NewsLoader.loadModel, and ContentValues written by getContentValues.
 * The KEY_ constants are the one set of names shared by all three, so a field's JSON key, column
 * name and ContentValues key are always the same string. LOADER holds the shared NewsLoader, whose
 * constructor is private to this class. Boolean fields are stored as 1 or 0 and read back by
 * testing for 1.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.discover.DiscoverModel;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

/**
 * One news item of a feed. Items come from the package feed, from received push notifications
 * and from on-site proximity messages; the latter two are built here and stored with
 * getContentValues.
 */
public class News extends Model implements DiscoverModel {

    /**
     * Table name, and also the only entry NewsLoader returns from getSupportedSubpackages.
     */
    public static final String KEY_TABLE_NAME = "News";
    public static final String KEY_NEWS_ID = "NewsId";
    public static final String KEY_FEED_ID = "FeedId";
    public static final String KEY_TITLE = "Title";
    public static final String KEY_TEXT = "Text";
    public static final String KEY_RICH_TEXT = "RichText";
    public static final String KEY_CREATED_DATE = "CreatedDate";
    public static final String KEY_UPDATED_DATE = "UpdatedDate";
    public static final String KEY_IS_FEATURED = "IsFeatured";
    public static final String KEY_SMALL_IMAGE_URL = "SmallImageUrl";
    public static final String KEY_BIG_IMAGE_URL = "BigImageUrl";
    public static final String KEY_HAS_READ = "HasRead";
    public static final String KEY_DEEP_LINK_URL = "DeepLinkUrl";
    public static final String KEY_URL = "Url";
    public static final String KEY_DEVICE_TYPE = "DeviceType";
    public static final String KEY_IS_SEGMENTED_PUSH = "IsSegmentedPush";

    /**
     * Created once when the class loads, and shared by all callers.
     */
    public static final ModelLoader LOADER = new NewsLoader();

    /**
     * Primary key of the row, written and read under NewsId.
     */
    public long mId;
    public long mFeedId;
    public String mTitle;
    public String mText;
    public String mRichText;
    /**
     * Epoch seconds.
     */
    public long mCreatedDate;
    public long mUpdatedDate;
    public boolean mIsFeatured;
    public String mSmallImageUrl;
    public String mBigImageUrl;
    public boolean mHasRead;
    public String mDeepLinkUrl;
    public String mUrl;
    public String mDeviceType;
    public boolean mIsSegmentedPush;

    /**
     * Used by loadModel, which then sets every field from the cursor; until then numbers are 0,
     * strings null and flags false.
     */
    public News() {
    }

    /**
     * A local item, for example an on-site message: plain and rich text, created and updated
     * dates in epoch seconds, the feed it is filed under and a link ("" for none).
     */
    public News(long id, String text, String richText, long createdDate, long updatedDate, long feedId, String url) {
        // Title, image URLs, deep link, device type and the three flags keep their defaults, so
        // storing such an item writes a NULL Title and 0 for IsFeatured, HasRead and
        // IsSegmentedPush.
        mId = id;
        mText = text;
        mRichText = richText;
        mCreatedDate = createdDate;
        mUpdatedDate = updatedDate;
        mFeedId = feedId;
        mUrl = url;
    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.NEWS;
    }

    public long getFeedId() {
        return mFeedId;
    }

    public String getTitle() {
        return mTitle;
    }

    @Override
    public String getDiscoverTitle() {
        return mTitle;
    }

    @Override
    public String getDiscoverImageUrl() {
        return mBigImageUrl;
    }

    public String getText() {
        return mText;
    }

    public String getRichText() {
        return mRichText;
    }

    public long getCreatedDate() {
        return mCreatedDate;
    }

    public String getDeepLinkUrl() {
        return mDeepLinkUrl;
    }

    public void setId(long id) {
        mId = id;
    }

    public void setFeedId(long feedId) {
        mFeedId = feedId;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setText(String text) {
        mText = text;
    }

    public void setCreatedDate(long createdDate) {
        mCreatedDate = createdDate;
    }

    /**
     * Despite the Uri in its name, this sets the same field that getDeepLinkUrl returns and that
     * is stored under DeepLinkUrl.
     */
    public void setDeepLinkUri(String deepLinkUri) {
        mDeepLinkUrl = deepLinkUri;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setDeviceType(String deviceType) {
        mDeviceType = deviceType;
    }

    public void setIsSegmentedPush(boolean isSegmentedPush) {
        mIsSegmentedPush = isSegmentedPush;
    }

    /**
     * Writes every column of the item into the given values and returns them.
     */
    public ContentValues getContentValues(ContentValues values) {
        // The caller's object is filled in place and returned, so one ContentValues can be reused
        // across items; put replaces any value already under a key. Every key is written even when
        // its field is null, so an update overwrites that column with NULL instead of leaving it
        // as it was.
        values.put(KEY_NEWS_ID, mId);
        values.put(KEY_FEED_ID, mFeedId);
        values.put(KEY_TITLE, mTitle);
        values.put(KEY_TEXT, mText);
        values.put(KEY_RICH_TEXT, mRichText);
        values.put(KEY_CREATED_DATE, mCreatedDate);
        values.put(KEY_UPDATED_DATE, mUpdatedDate);
        // Booleans are written as 1 or 0 to match the == 1 test in loadModel; for example
        // mIsFeatured true is stored as 1 and read back as true.
        values.put(KEY_IS_FEATURED, mIsFeatured ? 1 : 0);
        values.put(KEY_SMALL_IMAGE_URL, mSmallImageUrl);
        values.put(KEY_BIG_IMAGE_URL, mBigImageUrl);
        values.put(KEY_HAS_READ, mHasRead ? 1 : 0);
        values.put(KEY_DEEP_LINK_URL, mDeepLinkUrl);
        values.put(KEY_URL, mUrl);
        values.put(KEY_DEVICE_TYPE, mDeviceType);
        values.put(KEY_IS_SEGMENTED_PUSH, mIsSegmentedPush ? 1 : 0);
        return values;
    }

    /**
     * Describes the News table to the model layer: the JSON parser for each column, the schema,
     * the id column and how a cursor row becomes a News.
     */
    public static class NewsLoader extends ModelLoader {

        private NewsLoader() {
            // Each parser is registered under the same key it reads. There is one for every column
            // except HasRead, which has no JSON parser here.
            putParserHelper(KEY_NEWS_ID, new JsonLongParser(KEY_NEWS_ID));
            putParserHelper(KEY_FEED_ID, new JsonLongParser(KEY_FEED_ID));
            putParserHelper(KEY_TITLE, new JsonStringParser(KEY_TITLE));
            putParserHelper(KEY_TEXT, new JsonStringParser(KEY_TEXT));
            putParserHelper(KEY_RICH_TEXT, new JsonStringParser(KEY_RICH_TEXT));
            putParserHelper(KEY_CREATED_DATE, new JsonLongParser(KEY_CREATED_DATE));
            putParserHelper(KEY_UPDATED_DATE, new JsonLongParser(KEY_UPDATED_DATE));
            putParserHelper(KEY_IS_FEATURED, new JsonBooleanParser(KEY_IS_FEATURED));
            putParserHelper(KEY_SMALL_IMAGE_URL, new JsonStringParser(KEY_SMALL_IMAGE_URL));
            putParserHelper(KEY_BIG_IMAGE_URL, new JsonStringParser(KEY_BIG_IMAGE_URL));
            putParserHelper(KEY_DEEP_LINK_URL, new JsonStringParser(KEY_DEEP_LINK_URL));
            putParserHelper(KEY_URL, new JsonStringParser(KEY_URL));
            putParserHelper(KEY_DEVICE_TYPE, new JsonStringParser(KEY_DEVICE_TYPE));
            putParserHelper(KEY_IS_SEGMENTED_PUSH, new JsonBooleanParser(KEY_IS_SEGMENTED_PUSH));
        }

        @Override
        public String getSqlCreateString() {
            // IF NOT EXISTS leaves an existing table untouched, so a column added to this string
            // never reaches a table created earlier. Because NewsId is INTEGER PRIMARY KEY, SQLite
            // uses it as the rowid, and a plain insert of a second row with the same id fails.
            return "CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME + "(" +
                    KEY_NEWS_ID + " INTEGER PRIMARY KEY," +
                    KEY_FEED_ID + " INTEGER," +
                    KEY_TITLE + " TEXT," +
                    KEY_TEXT + " TEXT," +
                    KEY_RICH_TEXT + " TEXT," +
                    KEY_CREATED_DATE + " INTEGER," +
                    KEY_UPDATED_DATE + " INTEGER," +
                    KEY_IS_FEATURED + " BOOLEAN," +
                    KEY_SMALL_IMAGE_URL + " TEXT," +
                    KEY_BIG_IMAGE_URL + " TEXT," +
                    KEY_HAS_READ + " BOOLEAN," +
                    KEY_DEEP_LINK_URL + " TEXT," +
                    KEY_URL + " TEXT," +
                    KEY_DEVICE_TYPE + " TEXT," +
                    KEY_IS_SEGMENTED_PUSH + " BOOLEAN" +
                    ")";
        }

        @Override
        public String getTableName() {
            return KEY_TABLE_NAME;
        }

        @Override
        public String getIdColumnName() {
            return KEY_NEWS_ID;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList(KEY_TABLE_NAME);
        }

        @Override
        public Model loadModel(Cursor cursor) {
            // The cursor must already be on a row. Every column is copied, including HasRead,
            // which the JSON parsers do not supply.
            News news = new News();
            news.mId = readLong(cursor, KEY_NEWS_ID);
            news.mFeedId = readLong(cursor, KEY_FEED_ID);
            news.mTitle = readString(cursor, KEY_TITLE);
            news.mText = readString(cursor, KEY_TEXT);
            news.mRichText = readString(cursor, KEY_RICH_TEXT);
            news.mCreatedDate = readLong(cursor, KEY_CREATED_DATE);
            news.mUpdatedDate = readLong(cursor, KEY_UPDATED_DATE);
            // Only a stored 1 gives true; any other number, such as 0 or 2, gives false. The same
            // rule applies to HasRead and IsSegmentedPush below.
            news.mIsFeatured = readInt(cursor, KEY_IS_FEATURED) == 1;
            news.mSmallImageUrl = readString(cursor, KEY_SMALL_IMAGE_URL);
            news.mBigImageUrl = readString(cursor, KEY_BIG_IMAGE_URL);
            news.mHasRead = readInt(cursor, KEY_HAS_READ) == 1;
            news.mDeepLinkUrl = readString(cursor, KEY_DEEP_LINK_URL);
            news.mUrl = readString(cursor, KEY_URL);
            news.mDeviceType = readString(cursor, KEY_DEVICE_TYPE);
            news.mIsSegmentedPush = readInt(cursor, KEY_IS_SEGMENTED_PUSH) == 1;
            return news;
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        @Override
        public ModelType getModelType() {
            return ModelType.NEWS;
        }
    }
}
