/*
 * Writes debug lines to Android's log under the tag "Model".
 */
package com.bridania.master.model;

import android.util.Log;

/**
 * Debug logging for the model classes.
 */
public class Logger {

    public static final String TAG = "Model";

    private Logger() {
    }

    /**
     * Logs the message followed by the value, for example "Null Stage returned from id 12".
     */
    public static void dLong(String message, long value) {
        // Message and value are joined with no separator, so the message should end with a space.
        Log.d(TAG, message + value);
    }
}
