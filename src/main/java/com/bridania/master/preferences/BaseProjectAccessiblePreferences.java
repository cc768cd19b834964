/*
 * Holds the storage logic common to every preference wrapper. A subclass passes a file name to the
 * constructor, and each read or write reopens that file through prefs(). All typed writes funnel
 * into put, which picks the SharedPreferences type from the value's runtime class and applies the
 * change in the background. Doubles go out as long bits and come back correctly only through
 * getDouble, so writer and reader must agree on that encoding.
 */
package com.bridania.master.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.bridania.master.util.ContextHelper;

/**
 * Base of the preference wrappers: one SharedPreferences file, read and written by key. The typed
 * put methods are open to the whole project, so a value can be stored under its own name; the
 * AppSpecific block of the feed does that.
 */
public abstract class BaseProjectAccessiblePreferences {

    /**
     * App-scoped preferences of one app share the file with this prefix and the app id, so values
     * the feed stores by name (AppSpecific) are read by the getters that use the same name.
     */
    protected static final String APP_FILE_PREFIX = "app_prefs_";

    /**
     * Name of the SharedPreferences file; wrappers built with the same name read and write the
     * same keys, as the app_prefs_ files of one app id do.
     */
    private final String mFileName;

    protected BaseProjectAccessiblePreferences(String fileName) {
        mFileName = fileName;
    }

    /**
     * Looked up on each use (the context keeps the instance), so a wrapper never holds a stale
     * context.
     */
    protected SharedPreferences prefs() {
        return ContextHelper.getApplicationContext().getSharedPreferences(mFileName, Context.MODE_PRIVATE);
    }

    public void putBoolean(String key, Boolean value) {
        put(key, value);
    }

    public void putString(String key, String value) {
        put(key, value);
    }

    public void putInt(String key, Integer value) {
        put(key, value);
    }

    public void putDouble(String key, Double value) {
        put(key, value);
    }

    /**
     * Stores a value by its type; null removes the key, so the getter's default applies again.
     * Doubles are kept as their long bits.
     */
    protected void put(String key, Object value) {
        final SharedPreferences.Editor editor = prefs().edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Double) {
            // Kept as a long entry, so it must be read with getDouble below; reading it with
            // getFloat or getString would not give the number back.
            editor.putLong(key, Double.doubleToRawLongBits((Double) value));
        } else {
            // Everything else, enums included, is stored by toString(), so an enum is read back
            // with valueOf of its name.
            editor.putString(key, value.toString());
        }
        // apply() returns at once and reports nothing, so a caller cannot learn of a failed write;
        // later reads in this process already see the new value.
        editor.apply();
    }

    protected double getDouble(String key, double defaultValue) {
        final SharedPreferences prefs = prefs();
        // contains() is checked first because a missing key would otherwise yield
        // longBitsToDouble(0L), which is 0.0, instead of the caller's default.
        return prefs.contains(key) ? Double.longBitsToDouble(prefs.getLong(key, 0L)) : defaultValue;
    }
}
