/*
 * Stand-in for the SQLite Android bindings (org.sqlite.database.sqlite), which no registry serves.
 * The bindings' exception type: failures of the platform database are rethrown as this type.
 */
package org.sqlite.database.sqlite;

/**
 * Unlike the bindings' own class, this one subclasses the platform SQLiteException.
 */
public class SQLiteException extends android.database.sqlite.SQLiteException {

    public SQLiteException(String message) {
        super(message);
    }

    public SQLiteException(String message, Throwable cause) {
        super(message, cause);
    }
}
