package support.text.format.util;

import android.util.Log;

/**
 * String building and debug logging.
 */
public class MessageBuilder {

    public static final String TAG = "MessageBuilder";

    public static StringBuilder create(String text) {
        return new StringBuilder(text);
    }

    /**
     * Logs message followed by value at debug level.
     */
    public static void log(String message, Object value) {
        Log.d(TAG, message + value);
    }
}
