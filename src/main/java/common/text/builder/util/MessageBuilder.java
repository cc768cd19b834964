/*
 * Static helpers that seed StringBuilders with text, append a value and a suffix to finish a
 * string, and wrap one string in a new Bundle.
 */
package common.text.builder.util;

import android.os.Bundle;

/**
 * Small string and bundle helpers: builders that callers keep appending to, and joins that
 * finish them.
 */
public class MessageBuilder {

    /**
     * A builder that already holds the given text.
     */
    public static StringBuilder start(String text) {
        return new StringBuilder(text);
    }

    /**
     * Same as start.
     */
    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    /**
     * Appends value and suffix to the builder and returns the whole text.
     */
    public static String join(StringBuilder builder, Object value, String suffix) {
        // The builder itself is changed, so repeated joins on one builder build on each other:
        // starting with "a", join with 1 and ";" gives "a1;", then join with 2 and ";" gives
        // "a1;2;".
        return builder.append(value).append(suffix).toString();
    }

    /**
     * Same as join: appends value and suffix to the builder and returns the whole text.
     */
    public static String finish(StringBuilder builder, Object value, String suffix) {
        return builder.append(value).append(suffix).toString();
    }

    /**
     * A new Bundle holding one String extra.
     */
    public static Bundle createBundle(String key, String value) {
        // A fresh Bundle on every call, so callers can add to it freely.
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }
}
