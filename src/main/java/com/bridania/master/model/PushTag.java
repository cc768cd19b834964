/*
 * Stores push notification tags per master app and answers the app's tag queries. Every query goes
 * through loadTags, which opens that app's database, applies a WHERE clause with bound arguments
 * and a fixed sort, and has the loader build each row. loadTags also records the source database
 * on each tag, so a later setRegistered writes back to the same database. IsRegistered is kept
 * only locally, and the lists and the JSON id array read it back to build the registration
 * payload.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;
import com.bridania.master.preferences.PreferencesFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * A push notification topic the user can subscribe to. Tags live in the master app's database;
 * IsRegistered is the user's own choice and is never part of the feed, so an update of the tag
 * keeps it. Ad hoc tags are used by the server only and are not offered to the user.
 */
public class PushTag extends Model {

    public static final String KEY_TABLE_NAME = "PushTag";
    public static final String KEY_PUSH_TAG_ID = "PushTagId";
    public static final String KEY_PUSH_TAG_NAME = "PushTagName";
    public static final String KEY_DISPLAY_NAME = "DisplayName";
    public static final String KEY_IS_AD_HOC = "IsAdHoc";
    public static final String KEY_CATEGORY_ID = "CategoryId";
    public static final String KEY_SORT_ORDER = "SortOrder";
    public static final String KEY_IS_REGISTERED = "IsRegistered";

    /**
     * Rows are sorted by SortOrder first, and equal SortOrder values fall back to DisplayName. For
     * example, two tags with SortOrder 1 named "Rock" and "Jazz" come out as Jazz, then Rock.
     */
    private static final String ORDER_BY = " ORDER BY " + KEY_SORT_ORDER + " ASC, " + KEY_DISPLAY_NAME + " ASC";

    public static final ModelLoader LOADER = new PushTagLoader();

    public long mId;
    public String mName;
    public String mDisplayName;
    public boolean mIsAdHoc;
    public long mCategoryId;
    public long mSortOrder;
    public boolean mIsRegistered;
    /**
     * The database the tag was read from, where setRegistered writes. Null means the active app
     * database.
     */
    public Database mDatabase;

    private PushTag() {
    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.PUSH_TAG;
    }

    /**
     * The tag name the server knows; notifications of the tag use it as their channel id.
     */
    public String getName() {
        return mName;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public boolean isRegistered() {
        return mIsRegistered;
    }

    /**
     * Stores the user's choice in the tag's row.
     */
    public void setRegistered(boolean registered) {
        // The in-memory flag changes even when the update matches no row; the update's row count
        // is ignored.
        mIsRegistered = registered;

        ContentValues values = new ContentValues();
        // SQLite has no boolean type, so the choice is stored as 1 or 0. The loader reads it back
        // as true only when the value is exactly 1.
        values.put(KEY_IS_REGISTERED, registered ? 1 : 0);

        // Tags built by loadTags always carry their database. Only a tag whose mDatabase was never
        // set falls back to the no-argument app database.
        Database database = mDatabase != null ? mDatabase : DatabaseFactory.getAppDatabase();
        // The id is passed as a bound argument, not concatenated, so only the row with this exact
        // PushTagId changes.
        database.update(KEY_TABLE_NAME, values, KEY_PUSH_TAG_ID + "=?", new String[]{String.valueOf(mId)});
    }

    /**
     * Every tag the user subscribed to, in list order.
     */
    public static List<PushTag> getAllRegisteredTagsAsList(int masterAppId) {
        // An empty argument array is passed because the condition is a literal with no
        // placeholders.
        return loadTags(masterAppId, " WHERE " + KEY_IS_REGISTERED + "=1", new String[0]);
    }

    /**
     * The ids of every tag the user subscribed to, as sent in the push registration.
     */
    public static JSONArray getAllRegisteredTagsAsJSONArray(int masterAppId) {
        JSONArray tagIds = new JSONArray();
        for (PushTag tag : getAllRegisteredTagsAsList(masterAppId)) {
            // Ids are added in the list's sort order; for example, registered tags 9 (SortOrder 1)
            // and 4 (SortOrder 2) give [9,4].
            tagIds.put(tag.getId());
        }
        return tagIds;
    }

    /**
     * Every tag offered to the user.
     */
    public static List<PushTag> getNotAdHocTags(int masterAppId) {
        // Rows whose IsAdHoc is NULL count as offered, because notAdHoc accepts NULL as well as 0.
        return loadTags(masterAppId, " WHERE " + notAdHoc(), new String[0]);
    }

    /**
     * The tags offered to the user that belong to one of the given categories.
     *
     * @param categoryIds comma-separated category ids, for example "3,7"; none gives no tags
     */
    public static List<PushTag> getNotAdHocCategorizedTags(int masterAppId, String categoryIds) {
        // The method returns early when there are no ids, so the query never runs with an empty IN
        // list.
        List<String> ids = ModelQueries.splitIds(categoryIds);
        if (ids.isEmpty()) {
            return new ArrayList<>();
        }

        // placeholders(ids.size()) must produce one placeholder per id, because the ids are bound
        // in the same order as the IN list.
        return loadTags(masterAppId, " WHERE " + notAdHoc() + " AND " + KEY_CATEGORY_ID + " IN (" + ModelQueries.placeholders(ids.size()) + ")",
                ids.toArray(new String[0]));
    }

    /**
     * Loads one tag of the master app.
     *
     * @throws IllegalArgumentException when no tag has this id
     */
    public static PushTag getTagFromId(long tagId) {
        // The master app id comes from the global preferences, not from a parameter, so this only
        // finds tags of the master app currently configured.
        List<PushTag> tags = loadTags(PreferencesFactory.getGlobalPreferences().getMasterAppId(),
                " WHERE " + KEY_PUSH_TAG_ID + "=?", new String[]{String.valueOf(tagId)});
        // Since PushTagId is the primary key, the list holds at most one tag, so index 0 is the
        // match.
        if (tags.isEmpty()) {
            throw new IllegalArgumentException("No push tag with id " + tagId);
        }
        return tags.get(0);
    }

    private static String notAdHoc() {
        // Both NULL and 0 count as not ad hoc. A tag stored with IsAdHoc 1 is left out of the
        // offered lists.
        return "(" + KEY_IS_AD_HOC + " IS NULL OR " + KEY_IS_AD_HOC + "=0)";
    }

    private static List<PushTag> loadTags(int masterAppId, String where, String[] args) {
        // The database is chosen per master app id, so tags of different master apps never mix in
        // one list.
        Database database = DatabaseFactory.getAppDatabase(masterAppId);
        List<PushTag> tags = new ArrayList<>();

        // The where argument must be empty or begin with a space and WHERE, because it is placed
        // directly between the table name and ORDER_BY.
        Cursor cursor = database.rawQuery("SELECT * FROM " + KEY_TABLE_NAME + where + ORDER_BY, args);
        try {
            while (cursor.moveToNext()) {
                PushTag tag = (PushTag) LOADER.loadModel(cursor);
                // The tag remembers its source database so that setRegistered updates the same
                // database it was read from.
                tag.mDatabase = database;
                tags.add(tag);
            }
        } finally {
            // The cursor is closed in finally, so it is released even when loading a row throws.
            cursor.close();
        }

        return tags;
    }

    public static class PushTagLoader extends ModelLoader {

        /**
         * No parser is registered for IsRegistered, so parsed feed data never carries that column
         * and never sets it.
         */
        private PushTagLoader() {
            putParserHelper(KEY_PUSH_TAG_ID, new JsonLongParser(KEY_PUSH_TAG_ID));
            putParserHelper(KEY_PUSH_TAG_NAME, new JsonStringParser(KEY_PUSH_TAG_NAME));
            putParserHelper(KEY_DISPLAY_NAME, new JsonStringParser(KEY_DISPLAY_NAME));
            putParserHelper(KEY_IS_AD_HOC, new JsonBooleanParser(KEY_IS_AD_HOC));
            putParserHelper(KEY_CATEGORY_ID, new JsonLongParser(KEY_CATEGORY_ID));
            putParserHelper(KEY_SORT_ORDER, new JsonLongParser(KEY_SORT_ORDER));
        }

        @Override
        public String getSqlCreateString() {
            // IsRegistered is a column in the table even though it has no parser, so the user's
            // choice is stored beside the parsed fields.
            return "CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME + "(" +
                    KEY_PUSH_TAG_ID + " INTEGER PRIMARY KEY," +
                    KEY_PUSH_TAG_NAME + " TEXT," +
                    KEY_DISPLAY_NAME + " TEXT," +
                    KEY_IS_AD_HOC + " INTEGER," +
                    KEY_CATEGORY_ID + " INTEGER," +
                    KEY_IS_REGISTERED + " INTEGER," +
                    KEY_SORT_ORDER + " INTEGER" +
                    ")";
        }

        @Override
        public String getTableName() {
            return KEY_TABLE_NAME;
        }

        @Override
        public String getIdColumnName() {
            return KEY_PUSH_TAG_ID;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList(KEY_TABLE_NAME);
        }

        @Override
        public Model loadModel(Cursor cursor) {
            PushTag tag = new PushTag();
            tag.mId = readLong(cursor, KEY_PUSH_TAG_ID);
            tag.mName = readString(cursor, KEY_PUSH_TAG_NAME);
            tag.mDisplayName = readString(cursor, KEY_DISPLAY_NAME);
            // The tag counts as ad hoc only when the stored value is exactly 1.
            tag.mIsAdHoc = readInt(cursor, KEY_IS_AD_HOC) == 1;
            tag.mCategoryId = readLong(cursor, KEY_CATEGORY_ID);
            tag.mSortOrder = readLong(cursor, KEY_SORT_ORDER);
            tag.mIsRegistered = readInt(cursor, KEY_IS_REGISTERED) == 1;
            return tag;
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        @Override
        public ModelType getModelType() {
            return ModelType.PUSH_TAG;
        }
    }
}
