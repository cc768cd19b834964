/*
 * Builds and queries a throwaway SQLite database for map search. The constructor creates both
 * tables, addSearchResults and addCategories fill them, and the three query methods return cursors
 * that the caller must read and close. Pins are matched through the FTS4 words column and filtered
 * by category with a text comparison.
 */
package com.bridania.master.map.search;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.map.search.models.MapSearchResult;
import com.bridania.master.model.MapPinCategories;

import java.util.List;

import org.sqlite.database.sqlite.SQLiteDatabase;

/**
 * The search index of one map: an in-memory FTS4 "search" table of the map's pins, filed by pin
 * category, and the "categories" table that orders them. It is built again each time the map
 * search opens, so it never holds another map's pins.
 */
public class MapSearchDatabaseHelper {

    /**
     * Created with a null path, which gives an in-memory database that lives only as long as this
     * connection.
     */
    public final SQLiteDatabase database;

    public MapSearchDatabaseHelper() {
        database = SQLiteDatabase.create(null);
        database.execSQL("CREATE VIRTUAL TABLE search USING fts4 (words, definition, model_type, entity_id, image, category_id)");
        database.execSQL("CREATE TABLE categories (id INTEGER, name TEXT, sortOrder INTEGER)");
    }

    public void addSearchResults(List<MapSearchResult> results) {
        // One transaction covers the whole batch: all rows commit together, and if the loop throws
        // before setTransactionSuccessful, endTransaction rolls the batch back.
        database.beginTransaction();
        try {
            for (MapSearchResult result : results) {
                ContentValues values = new ContentValues();
                values.put("words", result.getWords());
                values.put("definition", result.getKey());
                values.put("model_type", result.getType());
                values.put("entity_id", result.getEntityId());
                values.put("image", result.getImage());
                // Kept as text, the form the category argument of the queries below is bound in.
                values.put("category_id", String.valueOf(result.getCategoryId()));
                database.insert("search", null, values);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Inserted one by one with no transaction. The table has no key, so a category listed twice is
     * inserted twice.
     */
    public void addCategories(List<MapPinCategories> categories) {
        for (MapPinCategories category : categories) {
            ContentValues values = new ContentValues();
            values.put("id", category.getId());
            values.put("name", category.getName());
            values.put("sortOrder", category.getSortOrder());
            database.insert("categories", null, values);
        }
    }

    /**
     * Columns: id, name, sortOrder.
     */
    public Cursor getCategories() {
        // Sorted by sortOrder alone, so categories with equal sortOrder come back in no guaranteed
        // order.
        return database.rawQuery("SELECT id, name, sortOrder FROM categories ORDER BY sortOrder ASC", null);
    }

    /**
     * Columns: key, type, entity id (as text), image.
     */
    public Cursor getAllItemsForCategory(long categoryId) {
        // ORDER BY uses SQLite's default binary collation, so uppercase keys sort before lowercase
        // ones, e.g. "Zoo" before "art".
        return database.rawQuery("SELECT definition, model_type, entity_id, image FROM search WHERE category_id = ? ORDER BY definition ASC",
                new String[]{String.valueOf(categoryId)});
    }

    /**
     * Prefix match of the query on the names and descriptions of one category's pins; same columns
     * as getAllItemsForCategory.
     */
    public Cursor getWordMatches(String query, long categoryId) {
        // The appended "*" makes only the last term a prefix: "main st" becomes "main st*", which
        // needs a whole token "main" and a token starting with "st" in words.
        return database.rawQuery("SELECT definition, model_type, entity_id, image FROM search WHERE words MATCH ? AND category_id = ? ORDER BY definition ASC",
                new String[]{query + "*", String.valueOf(categoryId)});
    }
}
