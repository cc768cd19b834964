/*
 * Wraps one SQLite database file opened through the org.sqlite bindings and leaves the schema to
 * subclasses. The constructor runs initialize, which either opens an existing file or creates a
 * new one. For an existing file whose stored version is below getVersion(), it calls onUpgrade and
 * stamps the result. For a new file, it stamps the version and then calls onCreate. The other
 * methods forward to the open SQLiteDatabase handle; writes and lifecycle changes are synchronized
 * on the instance, while reads, transaction calls and execSQL are not.
 */
package com.bridania.master.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.io.File;

import org.sqlite.database.sqlite.SQLiteDatabase;
import org.sqlite.database.sqlite.SQLiteException;

public abstract class Database {

    public Context context;

    public String databaseName;

    /**
     * Replaced by createDatabase and createInMemoryDatabase. After dropDatabase, it still refers
     * to the closed handle until a create call replaces it.
     */
    public SQLiteDatabase database;

    /**
     * Runs the subclass's getVersion, onCreate or onUpgrade before the subclass constructor body
     * executes.
     */
    public Database(Context context, String databaseName) {
        this.initialize(context, databaseName);
    }

    public abstract int getVersion();

    public abstract void onCreate();

    /**
     * Receives the stored and target versions and returns the version reached; initialize stores
     * the smaller of that value and getVersion().
     */
    public abstract int onUpgrade(int oldVersion, int newVersion);

    public final synchronized void initialize(Context context, String databaseName) {
        // The application context is kept so the instance does not hold a shorter-lived context
        // such as an activity.
        this.context = context.getApplicationContext();
        this.databaseName = databaseName;

        File databaseFile = this.context.getDatabasePath(this.databaseName);
        if (databaseFile.exists()) {
            String message = "Database file exists already.\n"
                    + "("
                    + databaseFile.getAbsolutePath()
                    + ")";

            this.database = SQLiteDatabase.openDatabase(databaseFile.getAbsolutePath(), null, 0);

            int version = this.getVersion();
            // needUpgrade is true when the requested version is above the stored one. For a stored
            // 50 and getVersion() 57, onUpgrade(50, 57) runs.
            if (this.database.needUpgrade(version)) {
                message = "Upgrading database from "
                        + this.database.getVersion()
                        + " to "
                        + version;

                int upgradedVersion = this.onUpgrade(this.database.getVersion(), version);
                // Taking the minimum lets onUpgrade report partial progress: returning 52 for a
                // target of 57 stores 52, so the next open upgrades again from 52. this.database
                // is read again here because onUpgrade may have replaced it.
                this.database.setVersion(Math.min(version, upgradedVersion));
            }
        } else {
            this.createDatabase(this.databaseName);
        }
    }

    public final void createDatabase(String databaseName) {
        File databaseFile = this.context.getDatabasePath(databaseName);
        this.database = SQLiteDatabase.openOrCreateDatabase(databaseFile.getAbsolutePath(), null);
        // The version is stamped before onCreate. If onCreate fails, the file must therefore be
        // removed, or the next open would find a file at the current version and never create its
        // tables.
        this.database.setVersion(this.getVersion());

        try {
            this.onCreate();
        } catch (SQLiteException e) {
            this.dropDatabase();
            throw e;
        }
    }

    synchronized public void createInMemoryDatabase() {
        // Passing null creates an in-memory database. No version is set on it, and initialize's
        // version check does not apply to it.
        this.database = SQLiteDatabase.create(null);

        try {
            this.onCreate();
        } catch (SQLiteException e) {
            this.dropDatabase();
            throw e;
        }
    }

    synchronized public boolean dropAndCreateDatabase() {
        // Returns false and creates nothing when the file could not be deleted, leaving the closed
        // handle in place.
        if (this.dropDatabase()) {
            this.createDatabase(this.databaseName);

            return true;
        }

        return false;
    }

    synchronized public boolean dropDatabase() {
        boolean result = false;

        if (this.database.isOpen()) {
            this.database.close();
        }

        // The path is read from the handle after it has been closed; the result is true only when
        // the file itself was deleted.
        File databaseFile = new File(this.database.getPath());
        if (databaseFile.delete()) {
            result = true;
        }

        return result;
    }

    public void beginTransaction() {
        this.database.beginTransaction();
    }

    @SuppressLint("NewApi")
    public void beginTransactionImmediateMode() {
        this.database.beginTransactionNonExclusive();
    }

    public void yieldIfContendedSafely() {
        // Outside a transaction, the call does nothing.
        if (this.database.inTransaction()) {
            this.database.yieldIfContendedSafely();
        }
    }

    public void setTransactionSuccessful() {
        this.database.setTransactionSuccessful();
    }

    public void endTransaction() {
        try {
            // Any exception from ending the transaction is printed and then rethrown to the
            // caller.
            this.database.endTransaction();
        } catch (RuntimeException e) {
            e.printStackTrace();
            throw e;
        }
    }

    public void execSQL(String sql) {
        this.database.execSQL(sql);
    }

    synchronized public int update(String table, ContentValues values, String whereClause) {
        // No whereArgs are passed, so the clause must not contain ? placeholders. A null clause
        // updates every row.
        return this.database.update(table, values, whereClause, null);
    }

    synchronized public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return this.database.update(table, values, whereClause, whereArgs);
    }

    synchronized public long insert(String table, ContentValues values) {
        // Returns the new row ID, or -1 when the insert fails, because the underlying insert
        // reports errors this way instead of throwing.
        return this.database.insert(table, null, values);
    }

    synchronized public long insertWithOnConflict(String table, ContentValues values, int conflictAlgorithm) {
        return this.database.insertWithOnConflict(table, null, values, conflictAlgorithm);
    }

    synchronized public int delete(String table, String whereClause) {
        // A null clause deletes every row.
        return this.database.delete(table, whereClause, null);
    }

    synchronized public int delete(String table, String whereClause, String[] whereArgs) {
        return this.database.delete(table, whereClause, whereArgs);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        return this.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, null);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        return database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    public Cursor rawQuery(String sql) {
        return this.database.rawQuery(sql, null);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return this.database.rawQuery(sql, selectionArgs);
    }

    public boolean doesColumnExist(String table, String column) {
        boolean doesColumnExist = false;
        // LIMIT 0 returns no rows, but the cursor still carries the table's column names, so no
        // row data is read. The finally block closes the cursor even if the lookup throws.
        String sql = "SELECT * FROM " + table + " LIMIT 0";
        Cursor cursor = this.database.rawQuery(sql, null);

        try {
            // -1 means no such column.
            int columnIndex = cursor.getColumnIndex(column);
            if (columnIndex != -1) {
                doesColumnExist = true;
            }

        } finally {
            cursor.close();
        }

        return doesColumnExist;
    }
}
