/*
 * Wraps a local SQLite database holding an FTS4 table of searchable entries and a plain history
 * table. The constructor opens the writable database once and stores it on the open helper;
 * inserts and deletes go through that stored handle, while queries call getReadableDatabase.
 * getWordMatches runs a prefix MATCH on the words column sorted by definition, and
 * getSearchHistory returns an app's three newest terms; both return null instead of an empty
 * cursor.
 */
package com.bridania.master.search;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.List;

import org.sqlite.database.sqlite.SQLiteDatabase;
import org.sqlite.database.sqlite.SQLiteOpenHelper;
import org.sqlite.database.sqlite.SQLiteQueryBuilder;

public class SearchDatabaseHelper {
    /**
     * Type strings stored in the model_type column and compared against in SearchAdapter and
     * SearchFragment.
     */
    public static final String STAGE_TYPE = "STAGE";
    public static final String PARKING_TYPE = "PARKING";
    public static final String SAVED_PIN_TYPE = "SAVED_PIN";
    public static final String EVENT_TYPE = "EVENT";
    public static final String ARTIST_TYPE = "ARTIST";
    public static final String POI_TYPE = "POI";
    public static final String NEWS_TYPE = "NEWS";

    /**
     * Column names of the FTS table; definition holds each result's key, which is the text shown
     * in a result row.
     */
    public static final String COL_WORD = "words";
    public static final String COL_DEFINITION = "definition";
    public static final String COL_TYPE = "model_type";
    public static final String COL_ENTITY_ID = "entity_id";
    public static final String COL_IMAGE = "image";

    /**
     * The stored database handle lives on this open helper, not on the outer class.
     */
    public final DatabaseOpenHelper openHelper;

    public SearchDatabaseHelper(Context context) {
        openHelper = new DatabaseOpenHelper(context);
        // For a new file getWritableDatabase runs onCreate, which also sets the field; this
        // assignment covers an existing file, where onCreate does not run.
        openHelper.database = openHelper.getWritableDatabase();
    }

    public void addHistoryEntry(String terms, int appId) {
        openHelper.insertHistoryEntry(terms, appId);
    }

    /**
     * All inserts share one transaction: if any step throws, the stack trace is printed,
     * setTransactionSuccessful is skipped and endTransaction rolls back the whole batch.
     */
    public void addSearchResults(List<SearchResult> results) {
        SQLiteDatabase db = openHelper.database;

        //save results in the database
        db.beginTransaction();
        try {
            for (SearchResult result : results) {
                ContentValues values = new ContentValues();

                values.put(COL_WORD, result.getWords());
                values.put(COL_DEFINITION, result.getKey());
                values.put(COL_TYPE, result.getType());
                values.put(COL_ENTITY_ID, result.getEntityId());
                values.put(COL_IMAGE, result.getImage());

                db.insert("search", null, values);
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Clears the search history table for all apps
     */
    public void clearHistoryTable(){
        openHelper.database.execSQL("DELETE FROM history");
    }

    /**
     * Removes every indexed entry of every type and every app.
     */
    public void clearSearchTable(){
        openHelper.database.execSQL("DELETE FROM search");
    }

    /**
     * Returns the three newest terms for one app, newest first by ROWID; with five entries for an
     * app, the last three come back in reverse insert order. The cursor is already on its first
     * row, and the caller must close it.
     */
    public Cursor getSearchHistory(int appId) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("history");

        String where = "app_id = ?";

        Cursor cursor = builder.query(openHelper.getReadableDatabase(),
                new String[]{"terms"},
                where,
                new String[]{String.valueOf(appId)},
                null,
                null,
                "ROWID DESC",
                "3");

        if (cursor == null) {
            return null;
        } else if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        return cursor;
    }

    /**
     * Opens the search database and creates its tables.
     */
    public static class DatabaseOpenHelper extends SQLiteOpenHelper {

        public SQLiteDatabase database;

        /**
         * The file is named SearchDatabase in the context's database directory, with schema
         * version 1 and the default cursor factory.
         */
        public DatabaseOpenHelper(Context context) {
            super(context,
                    context.getDatabasePath("SearchDatabase").getAbsolutePath(),
                    null,
                    1);
        }

        /**
         * Uses the stored database handle, so it needs the constructor of the outer class to have
         * set it first; returns the new row id.
         */
        public long insertHistoryEntry(String terms, int appId) {

            ContentValues values = new ContentValues();
            values.put("terms", terms);
            values.put("app_id", appId);

            return database.insert("history", null, values);
        }

        /**
         * Method to create the search db tables
         */
        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            // The handle is stored here because onCreate runs inside getWritableDatabase, before
            // that call returns.
            database = sqLiteDatabase;
            // FTS4 columns are untyped and all full-text indexed, which is what MATCH in
            // getWordMatches searches.
            sqLiteDatabase.execSQL("CREATE VIRTUAL TABLE search USING fts4 (words, definition, model_type, entity_id, image)");
            sqLiteDatabase.execSQL("CREATE TABLE history (terms TEXT, app_id INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            // With version 1 passed to the constructor, this runs only once that version number is
            // raised.
            database.execSQL("DROP TABLE IF EXISTS search");
            onCreate(database);
        }
    }

    /**
     * Appending "*" makes the MATCH a prefix query, so "met" matches any token in words that
     * starts with "met". The query is a bound argument, and rows are sorted by definition
     * ascending.
     */
    public Cursor getWordMatches(String query, String[] columns) {

        // prefix match on the full-text index
        String[] args = new String[]{query + "*"};

        SQLiteQueryBuilder ftsQueryBuilder = new SQLiteQueryBuilder();
        ftsQueryBuilder.setTables("search");

        String selection = "words MATCH ?";

        Cursor cursor = ftsQueryBuilder.query(openHelper.getReadableDatabase(),
                columns, selection, args, null, null, COL_DEFINITION + " ASC");

        // As with history, no rows gives null rather than an empty cursor, and a returned cursor
        // already sits on its first row, so callers read it before calling moveToNext.
        if (cursor == null) {
            return null;
        } else if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        return cursor;
    }
}
