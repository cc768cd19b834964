/*
 * Maps one category's follow choice to a row of the user database. Unlike ScheduledEvent, the
 * setters change only the in-memory flags. A caller sets selected and dirty as needed and then
 * calls save to write both, and calls clearDirty once the choice has been sent. The constructor
 * always reads from the user database, while save and clearDirty write to whichever database they
 * are given.
 */
package com.bridania.master.userdb;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;

/**
 * One row per category (track) in the user database, recording whether the user follows it and
 * whether that choice still has to be sent to the server. CategoryId is the primary key.
 */
public class SelectedCategory extends PersonalDataModel {

    public static final String KEY_TABLE_NAME = "SelectedCategories";
    public static final String KEY_ID = "CategoryId";
    public static final String KEY_IS_SELECTED = "IsSelected";
    public static final String KEY_IS_DIRTY = "IsDirty";

    public long categoryId;
    public boolean selected;
    public boolean dirty;

    public static final CategorySqlCreator CREATOR = new CategorySqlCreator();

    public static class CategorySqlCreator implements SqlCreator {

        @Override
        public String getSqlCreateString() {
            return "CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME +
                    "(" +
                    KEY_ID + " INTEGER PRIMARY KEY" +
                    "," + KEY_IS_SELECTED + " INTEGER" +
                    "," + KEY_IS_DIRTY + " INTEGER" +
                    ")";
        }
    }

    /**
     * Loads the stored flags of the category from the user database. A category with no row is
     * neither selected nor dirty.
     */
    public SelectedCategory(long categoryId) {
        this.categoryId = categoryId;

        // The category id is a bound argument, and the two columns come back in order: selected,
        // then dirty.
        Cursor cursor = DatabaseFactory.getUserDatabase().rawQuery("SELECT " + KEY_IS_SELECTED + ", " + KEY_IS_DIRTY +
                " FROM " + KEY_TABLE_NAME + " WHERE " + KEY_ID + "=?", new String[]{String.valueOf(categoryId)});
        try {
            if (cursor.moveToFirst()) {
                // Only a stored 1 counts as true.
                this.selected = cursor.getInt(0) == 1;
                this.dirty = cursor.getInt(1) == 1;
            }
        } finally {
            cursor.close();
        }
    }

    @Override
    public long getId() {
        return categoryId;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isDirty() {
        return dirty;
    }

    /**
     * Nothing is written here; save must follow for the change to persist.
     */
    public void setIsSelected(boolean isSelected) {
        this.selected = isSelected;
    }

    public void setIsDirty(boolean isDirty) {
        this.dirty = isDirty;
    }

    /**
     * Writes both flags, replacing the category's row or adding it.
     */
    public void save(Database database) {
        ContentValues values = new ContentValues();
        values.put(KEY_IS_SELECTED, selected ? 1 : 0);
        values.put(KEY_IS_DIRTY, dirty ? 1 : 0);

        String[] idArg = new String[]{String.valueOf(categoryId)};
        // Zero rows updated means no row exists, so the row is inserted with the id added. An
        // existing row keeps its id.
        if (database.update(KEY_TABLE_NAME, values, KEY_ID + "=?", idArg) == 0) {
            values.put(KEY_ID, categoryId);
            database.insert(KEY_TABLE_NAME, values);
        }
    }

    /**
     * Marks the choice as sent, in memory and in the stored row.
     */
    public void clearDirty(Database database) {
        dirty = false;

        ContentValues values = new ContentValues();
        values.put(KEY_IS_DIRTY, 0);

        // When the category has no row, the update changes nothing.
        database.update(KEY_TABLE_NAME, values, KEY_ID + "=?", new String[]{String.valueOf(categoryId)});
    }
}
