/*
 * Stand-in for the SQLite Android bindings' SQLiteOpenHelper (org.sqlite.database.sqlite), which
 * no registry serves. Hands on to the platform's android.database.sqlite.SQLiteOpenHelper: it opens,
 * creates and upgrades the database at the given name or path, and passes the bindings'
 * SQLiteDatabase (wrapping the platform one) to onCreate/onUpgrade and out of
 * getWritableDatabase/getReadableDatabase.
 */
package org.sqlite.database.sqlite;

import android.content.Context;

public abstract class SQLiteOpenHelper {

    private final android.database.sqlite.SQLiteOpenHelper platform;
    private SQLiteDatabase wrapped;

    public SQLiteOpenHelper(Context context, String name, Object factory, int version) {
        // The factory argument is ignored and null goes to the platform helper, so the default
        // cursor factory is used, unlike the bindings, which pass the given factory on when the
        // database is opened.
        platform = new android.database.sqlite.SQLiteOpenHelper(context, name, null, version) {
            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onCreate(wrap(db));
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                SQLiteOpenHelper.this.onUpgrade(wrap(db), oldVersion, newVersion);
            }
        };
    }

    private synchronized SQLiteDatabase wrap(android.database.sqlite.SQLiteDatabase db) {
        if (wrapped == null || wrapped.platform != db) {
            wrapped = new SQLiteDatabase(db);
        }
        return wrapped;
    }

    public SQLiteDatabase getWritableDatabase() {
        try {
            return wrap(platform.getWritableDatabase());
        } catch (android.database.sqlite.SQLiteException e) {
            throw SQLiteDatabase.wrap(e);
        }
    }

    public SQLiteDatabase getReadableDatabase() {
        try {
            return wrap(platform.getReadableDatabase());
        } catch (android.database.sqlite.SQLiteException e) {
            throw SQLiteDatabase.wrap(e);
        }
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
