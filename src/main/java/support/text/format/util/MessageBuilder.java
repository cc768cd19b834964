/*
 * Debug logging under the tag MessageBuilder; a null value is written as the text null.
 */
package support.text.format.util;

import android.util.Log;

/**
 * Debug logging.
 */
public class MessageBuilder {

    public static final String TAG = "MessageBuilder";

    /**
     * Logs message followed by value at debug level.
     */
    public static void log(String message, Object value) {
        Log.d(TAG, message + value);
    }
}
