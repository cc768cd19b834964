/*
 * Stand-in for the SQLite Android bindings' SQLiteQueryBuilder (org.sqlite.database.sqlite), which
 * no registry serves. Hands on to the platform's android.database.sqlite.SQLiteQueryBuilder, run on
 * the platform database inside the bindings' SQLiteDatabase; failures come out as the bindings'
 * SQLiteException.
 */
package org.sqlite.database.sqlite;

import android.database.Cursor;

public class SQLiteQueryBuilder {

    private final android.database.sqlite.SQLiteQueryBuilder platform = new android.database.sqlite.SQLiteQueryBuilder();

    public void setTables(String inTables) {
        platform.setTables(inTables);
    }

    public Cursor query(SQLiteDatabase db, String[] projectionIn, String selection, String[] selectionArgs,
                        String groupBy, String having, String sortOrder) {
        return query(db, projectionIn, selection, selectionArgs, groupBy, having, sortOrder, null);
    }

    public Cursor query(SQLiteDatabase db, String[] projectionIn, String selection, String[] selectionArgs,
                        String groupBy, String having, String sortOrder, String limit) {
        try {
            return platform.query(db.platform, projectionIn, selection, selectionArgs, groupBy, having, sortOrder, limit);
        } catch (android.database.sqlite.SQLiteException e) {
            throw SQLiteDatabase.wrap(e);
        }
    }
}
