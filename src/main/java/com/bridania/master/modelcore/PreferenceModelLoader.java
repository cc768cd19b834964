/*
 * Adapts ModelLoader for loaders whose data has no table: every table-related member throws
 * UnsupportedOperationException, so calling one fails at once instead of touching a table that
 * does not exist.
 */
package com.bridania.master.modelcore;

import android.database.Cursor;

import java.util.HashMap;

/**
 * Base of the loaders that write a feed block into preferences instead of a table. They parse with
 * the usual parser map, so every table member is unsupported here.
 */
public abstract class PreferenceModelLoader extends ModelLoader {

    public PreferenceModelLoader() {
        super(false);
    }

    @Override
    public String getTableName() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getSqlCreateString() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Model loadModel(Cursor cursor) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getIdColumnName() {
        throw new UnsupportedOperationException();
    }

    @Override
    public HashMap<String, HashMap<String, String>> getTableHashMap() {
        // The one table member that does not throw; it returns null, the same answer the table
        // loaders give.
        return null;
    }

    @Override
    public Model.ModelType getModelType() {
        throw new UnsupportedOperationException();
    }
}
