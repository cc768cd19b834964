/*
 * Stand-in for the SQLite Android bindings (org.sqlite.database.sqlite), which no registry serves.
 * It hands every call on to the platform's android.database.sqlite.SQLiteDatabase and rethrows its
 * failures as the bindings' SQLiteException. Only the members the project calls.
 */
package org.sqlite.database.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Runs on the platform's own SQLite, so the SQL it accepts follows the device's SQLite version,
 * unlike the bindings, which bring their own SQLite build.
 */
public final class SQLiteDatabase {

    public static final int CONFLICT_IGNORE = android.database.sqlite.SQLiteDatabase.CONFLICT_IGNORE;
    public static final int CONFLICT_REPLACE = android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;

    public final android.database.sqlite.SQLiteDatabase platform;

    public SQLiteDatabase(android.database.sqlite.SQLiteDatabase platform) {
        this.platform = platform;
    }

    public static SQLiteException wrap(android.database.sqlite.SQLiteException e) {
        return e instanceof SQLiteException ? (SQLiteException) e : new SQLiteException(e.getMessage(), e);
    }

    /**
     * factory is ignored, here and in the two methods below, so cursors are the platform's default
     * ones, unlike the bindings, which build cursors with it.
     */
    public static SQLiteDatabase openDatabase(String path, Object factory, int flags) {
        try {
            return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openDatabase(path, null, flags));
        } catch (android.database.sqlite.SQLiteException e) {
            throw wrap(e);
        }
    }

    public static SQLiteDatabase openOrCreateDatabase(String path, Object factory) {
        try {
            return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(path, null));
        } catch (android.database.sqlite.SQLiteException e) {
            throw wrap(e);
        }
    }

    public static SQLiteDatabase create(Object factory) {
        return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.create(null));
    }

    public boolean needUpgrade(int newVersion) {
        return platform.needUpgrade(newVersion);
    }

    public int getVersion() {
        return platform.getVersion();
    }

    public void setVersion(int version) {
        platform.setVersion(version);
    }

    public boolean isOpen() {
        return platform.isOpen();
    }

    public void close() {
        platform.close();
    }

    public String getPath() {
        return platform.getPath();
    }

    /**
     * Calls without a try, such as these, let failures through as the platform's SQLiteException
     * rather than the bindings' own.
     */
    public void beginTransaction() {
        platform.beginTransaction();
    }

    public void beginTransactionNonExclusive() {
        platform.beginTransactionNonExclusive();
    }

    public boolean inTransaction() {
        return platform.inTransaction();
    }

    public boolean yieldIfContendedSafely() {
        return platform.yieldIfContendedSafely();
    }

    public void setTransactionSuccessful() {
        platform.setTransactionSuccessful();
    }

    public void endTransaction() {
        platform.endTransaction();
    }

    public void execSQL(String sql) {
        try {
            platform.execSQL(sql);
        } catch (android.database.sqlite.SQLiteException e) {
            throw wrap(e);
        }
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        try {
            return platform.update(table, values, whereClause, whereArgs);
        } catch (android.database.sqlite.SQLiteException e) {
            throw wrap(e);
        }
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return platform.insert(table, nullColumnHack, values);
    }

    public long insertWithOnConflict(String table, String nullColumnHack, ContentValues values, int conflictAlgorithm) {
        try {
            return platform.insertWithOnConflict(table, nullColumnHack, values, conflictAlgorithm);
        } catch (android.database.sqlite.SQLiteException e) {
            throw wrap(e);
        }
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        try {
            return platform.delete(table, whereClause, whereArgs);
        } catch (android.database.sqlite.SQLiteException e) {
            throw wrap(e);
        }
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        try {
            return platform.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        } catch (android.database.sqlite.SQLiteException e) {
            throw wrap(e);
        }
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        try {
            return platform.rawQuery(sql, selectionArgs);
        } catch (android.database.sqlite.SQLiteException e) {
            throw wrap(e);
        }
    }
}
