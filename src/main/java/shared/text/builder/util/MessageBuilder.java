/*
 * Static helpers that start and fill StringBuilders, join two strings, log under a fixed tag and
 * run a single-parameter query against the app Database.
 */
package shared.text.builder.util;

import android.database.Cursor;
import android.util.Log;

import com.bridania.master.database.Database;

/**
 * String building, debug logging and a query by id.
 */
public class MessageBuilder {

    public static final String TAG = "MessageBuilder";

    public static StringBuilder start(String text) {
        return new StringBuilder(text);
    }

    /**
     * A builder holding all the parts, in order.
     */
    public static StringBuilder concat(String... parts) {
        StringBuilder builder = new StringBuilder();
        // With no parts the builder comes back empty.
        return appendTo(builder, parts);
    }

    /**
     * Appends all the parts, in order, to the builder and returns it.
     */
    public static StringBuilder appendTo(StringBuilder builder, String... parts) {
        // A null part appends the text null, and a null parts array throws NullPointerException.
        for (String part : parts) {
            builder.append(part);
        }
        return builder;
    }

    public static String join(String first, String second) {
        return first + second;
    }

    /**
     * Logs message followed by value at debug level.
     */
    public static void log(String message, Object value) {
        // A null value prints as null through string concatenation.
        Log.d(TAG, message + value);
    }

    /**
     * Runs sqlPrefix followed by a bound parameter holding id. sqlPrefix must end where the value
     * goes, for example "SELECT * FROM T WHERE Id=". The caller closes the cursor.
     */
    public static Cursor queryById(String sqlPrefix, long id, Database database) {
        // The id is passed as a bound string argument and is not spliced into the SQL, so only
        // sqlPrefix shapes the statement.
        return database.rawQuery(sqlPrefix + "?", new String[]{String.valueOf(id)});
    }
}
