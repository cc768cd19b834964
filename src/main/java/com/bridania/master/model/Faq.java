/*
 * Holds one stored FAQ row and the loader that maps it between the Faqs table and the feed.
 * FaqLoader pairs each column with a JSON parser, supplies the CREATE TABLE text, and builds Faq
 * objects from cursor rows. While building each one it queries the FaqCategories table for that
 * category's SortOrder and stores it on the FAQ. Instances come only from the loader, since the
 * constructor is private, and their fields are set directly from the cursor.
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

/**
 * One question and answer of the native FAQ, filed under a FaqCategory.
 */
public class Faq extends Model {

    public static final String KEY_TABLE_NAME = "Faqs";
    public static final String KEY_FAQ_ID = "FaqId";
    public static final String KEY_FAQ_CATEGORY_ID = "FaqCategoryId";
    public static final String KEY_TITLE = "Title";
    public static final String KEY_ANSWER = "Answer";
    public static final String KEY_SORT_ORDER = "SortOrder";

    /**
     * Created once when the class loads; the loader is the only place a Faq is constructed.
     */
    public static final ModelLoader LOADER = new FaqLoader();

    public long mId;
    public long mCategoryId;
    public String mTitle;
    public String mAnswer;
    public long mSortOrder;
    /**
     * Sort order of the category this FAQ is filed under, so a list of FAQs from several
     * categories can be ordered by category first.
     */
    public int mCategorySortOrder;

    private Faq() {
    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.FAQ;
    }

    public long getCategoryId() {
        return mCategoryId;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * The answer text; it may hold HTML.
     */
    public String getAnswer() {
        return mAnswer;
    }

    public long getSortOrder() {
        return mSortOrder;
    }

    public int getCategorySortOrder() {
        return mCategorySortOrder;
    }

    public static class FaqLoader extends ModelLoader {

        private FaqLoader() {
            // Each column key is paired with a parser of its SQL type: the ids and the sort order
            // as longs, the title and the answer as strings.
            putParserHelper(KEY_FAQ_ID, new JsonLongParser(KEY_FAQ_ID));
            putParserHelper(KEY_FAQ_CATEGORY_ID, new JsonLongParser(KEY_FAQ_CATEGORY_ID));
            putParserHelper(KEY_TITLE, new JsonStringParser(KEY_TITLE));
            putParserHelper(KEY_ANSWER, new JsonStringParser(KEY_ANSWER));
            putParserHelper(KEY_SORT_ORDER, new JsonLongParser(KEY_SORT_ORDER));
        }

        @Override
        public String getSqlCreateString() {
            // FaqId is an INTEGER PRIMARY KEY, so two FAQs can't share an id; IF NOT EXISTS lets
            // the statement run again on an existing database without error or data loss.
            return "CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME + "(" +
                    KEY_FAQ_ID + " INTEGER PRIMARY KEY," +
                    KEY_FAQ_CATEGORY_ID + " INTEGER," +
                    KEY_TITLE + " TEXT," +
                    KEY_ANSWER + " TEXT," +
                    KEY_SORT_ORDER + " INTEGER" +
                    ")";
        }

        @Override
        public String getTableName() {
            return KEY_TABLE_NAME;
        }

        @Override
        public String getIdColumnName() {
            return KEY_FAQ_ID;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList(KEY_TABLE_NAME);
        }

        /**
         * Besides the row's own columns, the sort order of its category is looked up, so each
         * loaded FAQ costs one more query.
         */
        @Override
        public Model loadModel(Cursor cursor) {
            Faq faq = new Faq();
            faq.mId = readLong(cursor, KEY_FAQ_ID);
            faq.mCategoryId = readLong(cursor, KEY_FAQ_CATEGORY_ID);
            faq.mTitle = readString(cursor, KEY_TITLE);
            faq.mAnswer = readString(cursor, KEY_ANSWER);
            faq.mSortOrder = readLong(cursor, KEY_SORT_ORDER);
            // The category lookup runs against the database from DatabaseFactory.getAppDatabase(),
            // whichever database the cursor came from; a FAQ whose category row is missing gets 0.
            faq.mCategorySortOrder = loadCategorySortOrder(DatabaseFactory.getAppDatabase(), faq.mCategoryId);
            return faq;
        }

        /**
         * 0 when the category is not stored.
         */
        public int loadCategorySortOrder(Database db, long categoryId) {
            // The id is passed as a bound argument rather than spliced into the SQL; only the
            // first column of the first matching row is read.
            Cursor cursor = db.rawQuery("SELECT " + FaqCategory.KEY_SORT_ORDER + " FROM " + FaqCategory.KEY_TABLE_NAME +
                    " WHERE " + FaqCategory.KEY_FAQ_CATEGORY_ID + "=?", new String[]{String.valueOf(categoryId)});
            try {
                return cursor.moveToFirst() ? cursor.getInt(0) : 0;
            } finally {
                // Closing in finally releases the cursor even when moveToFirst or getInt throws.
                cursor.close();
            }
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            // No table map is defined for FAQs; this returns null.
            return null;
        }

        @Override
        public ModelType getModelType() {
            return ModelType.FAQ;
        }
    }
}
