/*
 * Stores downloaded event reviews and reads them back as ReviewModel objects. EventReviewLoader
 * supplies the ModelLoader base with the JSON-to-column parsers, the table schema, the id column
 * and the code that turns a cursor row into an EventReview. Once loaded, a review only exposes its
 * rating, title, text and CreatedOn time through the ReviewModel getters.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

/**
 * One downloaded review of an event. EventReviewFetcher replaces the event's rows in EventReviews
 * with the reviews it downloads; rows are inserted without an id, so EventReviewId is assigned by
 * SQLite.
 */
public class EventReview extends Model implements ReviewModel {

    public static final String KEY_TABLE_NAME = "EventReviews";
    public static final String KEY_EVENT_REVIEW_ID = "EventReviewId";
    public static final String KEY_EVENT_ID = "EventId";
    public static final String KEY_RATING = "Rating";
    public static final String KEY_REVIEW_TITLE = "ReviewTitle";
    public static final String KEY_REVIEW_TEXT = "ReviewText";
    public static final String KEY_CREATED_ON = "CreatedOn";
    public static final String KEY_IS_DIRTY = "IsDirty";

    /**
     * The loader's constructor is private, so this static instance is the one other code can
     * reach.
     */
    public static final ModelLoader LOADER = new EventReviewLoader();

    public long mId;
    public long mEventId;
    public int mRating;
    public String mReviewTitle;
    public String mReviewText;
    public long mCreatedOn;
    public boolean mIsDirty;

    /**
     * Private, so instances come only from EventReviewLoader.loadModel.
     */
    private EventReview() {
    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.EVENT_REVIEW;
    }

    @Override
    public int getRating() {
        return mRating;
    }

    @Override
    public String getReviewTitle() {
        return mReviewTitle;
    }

    @Override
    public String getReviewText() {
        return mReviewText;
    }

    @Override
    public long getReviewDateTime() {
        // Returns the CreatedOn value, the column the JSON ReviewDateTime field is parsed into.
        return mCreatedOn;
    }

    public static class EventReviewLoader extends ModelLoader {

        private EventReviewLoader() {
            // Each parser is registered under its JSON field name and names the column it fills.
            putParserHelper(KEY_EVENT_REVIEW_ID, new JsonLongParser(KEY_EVENT_REVIEW_ID));
            putParserHelper(KEY_EVENT_ID, new JsonLongParser(KEY_EVENT_ID));
            // Rating is parsed as a long but read back with readInt in loadModel.
            putParserHelper(KEY_RATING, new JsonLongParser(KEY_RATING));
            putParserHelper(KEY_REVIEW_TITLE, new JsonStringParser(KEY_REVIEW_TITLE));
            putParserHelper(KEY_REVIEW_TEXT, new JsonStringParser(KEY_REVIEW_TEXT));
            // The feed and the review service call the date ReviewDateTime; it is kept as CreatedOn.
            putParserHelper("ReviewDateTime", new JsonLongParser(KEY_CREATED_ON));
        }

        @Override
        public String getSqlCreateString() {
            // IF NOT EXISTS lets this statement run on every start without touching a table that
            // already exists. EventReviewId, as INTEGER PRIMARY KEY, is SQLite's rowid alias.
            return "CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME + "(" +
                    KEY_EVENT_REVIEW_ID + " INTEGER PRIMARY KEY," +
                    KEY_EVENT_ID + " INTEGER," +
                    KEY_RATING + " INTEGER," +
                    KEY_REVIEW_TITLE + " TEXT," +
                    KEY_REVIEW_TEXT + " TEXT," +
                    KEY_CREATED_ON + " INTEGER," +
                    KEY_IS_DIRTY + " INTEGER" +
                    ")";
        }

        @Override
        public String getTableName() {
            return KEY_TABLE_NAME;
        }

        @Override
        public String getIdColumnName() {
            return KEY_EVENT_REVIEW_ID;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            // The JSON subpackage this loader handles has the same name as the table.
            return Arrays.asList(KEY_TABLE_NAME);
        }

        @Override
        public Model loadModel(Cursor cursor) {
            EventReview review = new EventReview();
            review.mId = readLong(cursor, KEY_EVENT_REVIEW_ID);
            review.mEventId = readLong(cursor, KEY_EVENT_ID);
            review.mRating = readInt(cursor, KEY_RATING);
            review.mReviewTitle = readString(cursor, KEY_REVIEW_TITLE);
            review.mReviewText = readString(cursor, KEY_REVIEW_TEXT);
            review.mCreatedOn = readLong(cursor, KEY_CREATED_ON);
            // No JSON parser is registered for IsDirty, and it is the only column read with
            // optBoolean.
            review.mIsDirty = optBoolean(cursor, KEY_IS_DIRTY);
            return review;
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        @Override
        public ModelType getModelType() {
            return ModelType.EVENT_REVIEW;
        }
    }
}
