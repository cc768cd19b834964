/*
 * Holds one feed row and the loader that maps it between the Feeds table and the feed JSON. The
 * loader pairs FeedId, AppId and FeedTypeId with long parsers and the name with a string parser,
 * creates the table, and rebuilds Feed objects from cursor rows. TYPE_NEWS and TYPE_PUSH are the
 * FeedTypeId values this class names.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

/**
 * A news feed of an app. News rows name their feed through FeedId; the feed's type tells the
 * official news feed from the feed that collects push notifications.
 */
public class Feed extends Model {

    public static final String KEY_TABLE_NAME = "Feeds";
    public static final String KEY_FEED_ID = "FeedId";
    public static final String KEY_APP_ID = "AppId";
    public static final String KEY_FEED_TYPE_ID = "FeedTypeId";
    public static final String KEY_FEED_NAME = "FeedName";

    /**
     * Feed type of the official news feed.
     */
    public static final long TYPE_NEWS = 1;

    /**
     * Feed type of the feed that keeps received push notifications.
     */
    public static final long TYPE_PUSH = 2;

    public static final ModelLoader LOADER = new FeedLoader();

    public long mId;
    /**
     * Id of the app the feed belongs to; it is stored as read, and no app is looked up.
     */
    public long mAppId;
    /**
     * Raw FeedTypeId value, meant to match TYPE_NEWS (1) or TYPE_PUSH (2); any other number is
     * kept as read.
     */
    public long mFeedTypeId;
    public String mName;

    private Feed() {
    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.FEED;
    }

    public static class FeedLoader extends ModelLoader {

        private FeedLoader() {
            putParserHelper(KEY_FEED_ID, new JsonLongParser(KEY_FEED_ID));
            putParserHelper(KEY_APP_ID, new JsonLongParser(KEY_APP_ID));
            putParserHelper(KEY_FEED_TYPE_ID, new JsonLongParser(KEY_FEED_TYPE_ID));
            putParserHelper(KEY_FEED_NAME, new JsonStringParser(KEY_FEED_NAME));
        }

        @Override
        public String getSqlCreateString() {
            // FeedId is the primary key; AppId and FeedTypeId are plain INTEGER columns with no
            // constraint, so any value is accepted.
            return "CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME + "(" +
                    KEY_FEED_ID + " INTEGER PRIMARY KEY," +
                    KEY_APP_ID + " INTEGER," +
                    KEY_FEED_TYPE_ID + " INTEGER," +
                    KEY_FEED_NAME + " TEXT" +
                    ")";
        }

        @Override
        public String getTableName() {
            return KEY_TABLE_NAME;
        }

        @Override
        public String getIdColumnName() {
            return KEY_FEED_ID;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList(KEY_TABLE_NAME);
        }

        @Override
        public Model loadModel(Cursor cursor) {
            Feed feed = new Feed();
            // The four fields are copied straight from the row; no extra query is made.
            feed.mId = readLong(cursor, KEY_FEED_ID);
            feed.mAppId = readLong(cursor, KEY_APP_ID);
            feed.mFeedTypeId = readLong(cursor, KEY_FEED_TYPE_ID);
            feed.mName = readString(cursor, KEY_FEED_NAME);
            return feed;
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            // No table map is defined for feeds; this returns null.
            return null;
        }

        @Override
        public ModelType getModelType() {
            return ModelType.FEED;
        }
    }
}
