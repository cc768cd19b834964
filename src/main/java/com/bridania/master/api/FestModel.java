package com.bridania.master.api;

import android.content.ContentValues;

/**
 * A model that the Fest API can return as a single item and that can be stored as one row of its
 * table in an app database.
 */
public interface FestModel {

    /**
     * The table the row is written to.
     */
    String getTableName();

    /**
     * Writes the model's columns into the given values and returns them.
     */
    ContentValues getContentValues(ContentValues contentValues);
}
